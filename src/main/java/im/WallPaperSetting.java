/*
 * Holds eight wallpaper display settings as a proto3 message: two background colour ints,
 * rotation, blur, a motion flag, intensity, scale and a fill mode from the nested FillType enum.
 * Bytes come in through the static parseFrom overloads, which all end in PARSER and the private
 * stream constructor. Bytes go out through writeTo, which skips every field still at its default.
 * Builder keeps a mutable copy of the same fields, and buildPartial copies them into a new
 * instance. getSerializedSize and hashCode cache their results, which relies on an instance's
 * fields not changing after it has been built or parsed.
 */
package im;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Immutable once constructed; change values through toBuilder, then build, to get a new instance.
 */
public  final class WallPaperSetting extends
    GeneratedMessageV3 implements
    WallPaperSettingOrBuilder {
private static final long serialVersionUID = 0L;
  // Use WallPaperSetting.newBuilder() to construct.
  private WallPaperSetting(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets every field to its proto3 default (0, false, fill 0 = FULL); DEFAULT_INSTANCE and the
   * stream constructor both start from this state.
   */
  private WallPaperSetting() {
    bgColor1_ = 0;
    bgColor2_ = 0;
    rotation_ = 0;
    blur_ = 0;
    motion_ = false;
    intensity_ = 0;
    scale_ = 0;
    fill_ = 0;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tags until tag 0 marks end of input, storing each known field as it arrives. A field
   * repeated in the input keeps its last value, since each case simply overwrites. Tag values are
   * field number shifted left 3 with wire type 0 (varint), so field 1 gives 8 and field 8 gives
   * 64.
   */
  private WallPaperSetting(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // The registry is required to be non-null even though this message declares no extensions.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Tags not matched below are kept in unknownFields so that writeTo emits them again. A
            // false return (end-group tag) stops the loop.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 8: {

            bgColor1_ = input.readInt32();
            break;
          }
          case 16: {

            bgColor2_ = input.readInt32();
            break;
          }
          case 24: {

            rotation_ = input.readInt32();
            break;
          }
          case 32: {

            blur_ = input.readInt32();
            break;
          }
          case 40: {

            motion_ = input.readBool();
            break;
          }
          case 48: {

            intensity_ = input.readInt32();
            break;
          }
          case 56: {

            scale_ = input.readInt32();
            break;
          }
          case 64: {
            // The raw number is stored without checking it against FillType. A value such as 7
            // survives a round trip, and getFill reports UNRECOGNIZED for it.
            int rawValue = input.readEnum();

            fill_ = rawValue;
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching the partly filled message lets callers such as Builder.mergeFrom recover the
      // fields read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so even an unfinished message handed out with an
      // exception carries the unknown fields seen so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return DeviceMessageDescriptors.internal_static_im_WallPaperSetting_descriptor;
  }

  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return DeviceMessageDescriptors.internal_static_im_WallPaperSetting_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            WallPaperSetting.class, Builder.class);
  }

  /**
   * Four wire values plus UNRECOGNIZED, which stands for any number read from the wire that is not
   * listed here.
   */
  public enum FillType
      implements ProtocolMessageEnum {
    FULL(0),
    FIT(1),
    STRETCH(2),
    TILE(3),
    UNRECOGNIZED(-1),
    ;

    public static final int FULL_VALUE = 0;
    public static final int FIT_VALUE = 1;
    public static final int STRETCH_VALUE = 2;
    public static final int TILE_VALUE = 3;


    /**
     * UNRECOGNIZED has no real wire number, so asking for its -1 is rejected rather than returned.
     */
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static FillType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for numbers outside 0..3; getFill turns that null into UNRECOGNIZED.
     */
    public static FillType forNumber(int value) {
      switch (value) {
        case 0: return FULL;
        case 1: return FIT;
        case 2: return STRETCH;
        case 3: return TILE;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<FillType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        FillType> internalValueMap =
          new Internal.EnumLiteMap<FillType>() {
            public FillType findValueByNumber(int number) {
              return FillType.forNumber(number);
            }
          };

    public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(ordinal());
    }
    public final Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor
        getDescriptor() {
      // Looks up the enum descriptor as the first enum type nested in the message descriptor.
      return WallPaperSetting.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * values() builds a new array on each call, so one copy is kept for
     * valueOf(EnumValueDescriptor).
     */
    private static final FillType[] VALUES = values();

    /**
     * Maps a descriptor value back to a constant by its index in VALUES. This relies on the
     * declaration order here matching the descriptor's order. Index -1 gives UNRECOGNIZED.
     */
    public static FillType valueOf(
        Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private FillType(int value) {
      this.value = value;
    }
  }

  /**
   * The field numbers match the tags read in the stream constructor and written in writeTo. They
   * also feed hashCode.
   */
  public static final int BG_COLOR_1_FIELD_NUMBER = 1;
  private int bgColor1_;
  public int getBgColor1() {
    return bgColor1_;
  }

  public static final int BG_COLOR_2_FIELD_NUMBER = 2;
  private int bgColor2_;
  public int getBgColor2() {
    return bgColor2_;
  }

  public static final int ROTATION_FIELD_NUMBER = 3;
  private int rotation_;
  public int getRotation() {
    return rotation_;
  }

  public static final int BLUR_FIELD_NUMBER = 4;
  private int blur_;
  public int getBlur() {
    return blur_;
  }

  public static final int MOTION_FIELD_NUMBER = 5;
  private boolean motion_;
  public boolean getMotion() {
    return motion_;
  }

  public static final int INTENSITY_FIELD_NUMBER = 6;
  private int intensity_;
  public int getIntensity() {
    return intensity_;
  }

  public static final int SCALE_FIELD_NUMBER = 7;
  private int scale_;
  public int getScale() {
    return scale_;
  }

  public static final int FILL_FIELD_NUMBER = 8;
  private int fill_;
  /**
   * Raw wire number, which may lie outside the known FillType values.
   */
  public int getFillValue() {
    return fill_;
  }
  /**
   * For example, fill_ = 2 gives STRETCH, while fill_ = 9 makes valueOf return null, so
   * UNRECOGNIZED is returned instead.
   */
  public FillType getFill() {
    FillType result = FillType.valueOf(fill_);
    return result == null ? FillType.UNRECOGNIZED : result;
  }

  /**
   * -1 means not yet computed, 0 false and 1 true. With no required fields the check always
   * settles on 1.
   */
  private byte memoizedIsInitialized = -1;
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Proto3 omits fields equal to their default (0, false, FULL), so an all-default message writes
   * only its unknown fields. Fields go out in ascending number order, followed by unknown fields.
   * The skip conditions must stay identical to those in getSerializedSize, or the computed size
   * will not match the written bytes.
   */
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (bgColor1_ != 0) {
      output.writeInt32(1, bgColor1_);
    }
    if (bgColor2_ != 0) {
      output.writeInt32(2, bgColor2_);
    }
    if (rotation_ != 0) {
      output.writeInt32(3, rotation_);
    }
    if (blur_ != 0) {
      output.writeInt32(4, blur_);
    }
    if (motion_ != false) {
      output.writeBool(5, motion_);
    }
    if (intensity_ != 0) {
      output.writeInt32(6, intensity_);
    }
    if (scale_ != 0) {
      output.writeInt32(7, scale_);
    }
    // FULL is number 0, the proto3 default, so it is never written.
    if (fill_ != FillType.FULL.getNumber()) {
      output.writeEnum(8, fill_);
    }
    unknownFields.writeTo(output);
  }

  /**
   * The result is cached in memoizedSize, where -1 means not yet computed. Each present field
   * costs one tag byte plus its varint. For example, bgColor1_ = 5 costs 2 bytes, while rotation_
   * = -1 costs 11, because a negative int32 is sign-extended to a 10-byte varint.
   */
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (bgColor1_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(1, bgColor1_);
    }
    if (bgColor2_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(2, bgColor2_);
    }
    if (rotation_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(3, rotation_);
    }
    if (blur_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(4, blur_);
    }
    if (motion_ != false) {
      size += CodedOutputStream
        .computeBoolSize(5, motion_);
    }
    if (intensity_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(6, intensity_);
    }
    if (scale_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(7, scale_);
    }
    if (fill_ != FillType.FULL.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(8, fill_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Compares all eight fields and the unknown fields. Objects of another class fall through to the
   * superclass comparison.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof WallPaperSetting)) {
      return super.equals(obj);
    }
    WallPaperSetting other = (WallPaperSetting) obj;

    boolean result = true;
    result = result && (getBgColor1()
        == other.getBgColor1());
    result = result && (getBgColor2()
        == other.getBgColor2());
    result = result && (getRotation()
        == other.getRotation());
    result = result && (getBlur()
        == other.getBlur());
    result = result && (getMotion()
        == other.getMotion());
    result = result && (getIntensity()
        == other.getIntensity());
    result = result && (getScale()
        == other.getScale());
    // Compares raw numbers, so two different unrecognised fill values are unequal even though
    // getFill returns UNRECOGNIZED for both.
    result = result && fill_ == other.fill_;
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 doubles as "not computed", so a hash that really comes out as 0 is recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Seeding with the descriptor's hash keeps messages of other types with identical values from
    // colliding. Each field then mixes in its number times 37 and its value times 53.
    hash = (19 * hash) + DeviceMessageDescriptors.internal_static_im_WallPaperSetting_descriptor.hashCode();
    hash = (37 * hash) + BG_COLOR_1_FIELD_NUMBER;
    hash = (53 * hash) + getBgColor1();
    hash = (37 * hash) + BG_COLOR_2_FIELD_NUMBER;
    hash = (53 * hash) + getBgColor2();
    hash = (37 * hash) + ROTATION_FIELD_NUMBER;
    hash = (53 * hash) + getRotation();
    hash = (37 * hash) + BLUR_FIELD_NUMBER;
    hash = (53 * hash) + getBlur();
    hash = (37 * hash) + MOTION_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getMotion());
    hash = (37 * hash) + INTENSITY_FIELD_NUMBER;
    hash = (53 * hash) + getIntensity();
    hash = (37 * hash) + SCALE_FIELD_NUMBER;
    hash = (53 * hash) + getScale();
    hash = (37 * hash) + FILL_FIELD_NUMBER;
    hash = (53 * hash) + fill_;
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload delegates to PARSER, whose partial parse runs the stream constructor.
   * Malformed input raises InvalidProtocolBufferException.
   */
  public static WallPaperSetting parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static WallPaperSetting parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static WallPaperSetting parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static WallPaperSetting parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static WallPaperSetting parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static WallPaperSetting parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The parseWithIOException helpers rethrow an underlying stream failure as a plain IOException
   * rather than as InvalidProtocolBufferException.
   */
  public static WallPaperSetting parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static WallPaperSetting parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix before the message body, so several messages can be read one
   * after another from the same stream.
   */
  public static WallPaperSetting parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static WallPaperSetting parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static WallPaperSetting parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static WallPaperSetting parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from the default instance yields an empty Builder, because toBuilder skips the
    // merge for it.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(WallPaperSetting prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  public Builder toBuilder() {
    // Copying the default instance would only copy defaults, so a fresh Builder is returned
    // directly.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable mirror of the message fields. Each setter and clear method calls onChanged so that a
   * parent builder, if any, learns of the edit.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      WallPaperSettingOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_WallPaperSetting_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DeviceMessageDescriptors.internal_static_im_WallPaperSetting_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              WallPaperSetting.class, Builder.class);
    }

    // Construct using im.WallPaperSetting.newBuilder()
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
    /**
     * super.clear also drops any unknown fields held by the builder.
     */
    public Builder clear() {
      super.clear();
      bgColor1_ = 0;

      bgColor2_ = 0;

      rotation_ = 0;

      blur_ = 0;

      motion_ = false;

      intensity_ = 0;

      scale_ = 0;

      fill_ = 0;

      return this;
    }

    public Descriptors.Descriptor
        getDescriptorForType() {
      return DeviceMessageDescriptors.internal_static_im_WallPaperSetting_descriptor;
    }

    public WallPaperSetting getDefaultInstanceForType() {
      return WallPaperSetting.getDefaultInstance();
    }

    /**
     * isInitialized is always true for this message, so build never throws here and behaves like
     * buildPartial.
     */
    public WallPaperSetting build() {
      WallPaperSetting result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * The super(builder) constructor passes on the builder's unknown fields. The eight known
     * fields are copied afterwards, one by one.
     */
    public WallPaperSetting buildPartial() {
      WallPaperSetting result = new WallPaperSetting(this);
      result.bgColor1_ = bgColor1_;
      result.bgColor2_ = bgColor2_;
      result.rotation_ = rotation_;
      result.blur_ = blur_;
      result.motion_ = motion_;
      result.intensity_ = intensity_;
      result.scale_ = scale_;
      result.fill_ = fill_;
      onBuilt();
      return result;
    }

    public Builder clone() {
      return (Builder) super.clone();
    }
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    /**
     * Messages of another type are merged field by field through descriptors in the superclass.
     */
    public Builder mergeFrom(com.google.protobuf.Message other) {
      if (other instanceof WallPaperSetting) {
        return mergeFrom((WallPaperSetting)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Only values different from their defaults overwrite this builder, so a merge can never reset
     * a field back to its default. For example, if this builder has rotation 90 and other has
     * rotation 0, rotation stays 90. Unknown fields are appended to the builder's own.
     */
    public Builder mergeFrom(WallPaperSetting other) {
      if (other == WallPaperSetting.getDefaultInstance()) return this;
      if (other.getBgColor1() != 0) {
        setBgColor1(other.getBgColor1());
      }
      if (other.getBgColor2() != 0) {
        setBgColor2(other.getBgColor2());
      }
      if (other.getRotation() != 0) {
        setRotation(other.getRotation());
      }
      if (other.getBlur() != 0) {
        setBlur(other.getBlur());
      }
      if (other.getMotion() != false) {
        setMotion(other.getMotion());
      }
      if (other.getIntensity() != 0) {
        setIntensity(other.getIntensity());
      }
      if (other.getScale() != 0) {
        setScale(other.getScale());
      }
      // Tests the raw number, so unrecognised fill values are merged too.
      if (other.fill_ != 0) {
        setFillValue(other.getFillValue());
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    public final boolean isInitialized() {
      return true;
    }

    /**
     * The merge sits in finally, so fields read before a parse error are still merged into this
     * builder before the exception propagates.
     */
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      WallPaperSetting parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (WallPaperSetting) e.getUnfinishedMessage();
        // Rethrows the underlying IOException if one caused the failure; otherwise the parse
        // exception itself is thrown.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    private int bgColor1_ ;
    public int getBgColor1() {
      return bgColor1_;
    }
    public Builder setBgColor1(int value) {
      
      bgColor1_ = value;
      onChanged();
      return this;
    }
    public Builder clearBgColor1() {
      
      bgColor1_ = 0;
      onChanged();
      return this;
    }

    private int bgColor2_ ;
    public int getBgColor2() {
      return bgColor2_;
    }
    public Builder setBgColor2(int value) {
      
      bgColor2_ = value;
      onChanged();
      return this;
    }
    public Builder clearBgColor2() {
      
      bgColor2_ = 0;
      onChanged();
      return this;
    }

    private int rotation_ ;
    public int getRotation() {
      return rotation_;
    }
    public Builder setRotation(int value) {
      
      rotation_ = value;
      onChanged();
      return this;
    }
    public Builder clearRotation() {
      
      rotation_ = 0;
      onChanged();
      return this;
    }

    private int blur_ ;
    public int getBlur() {
      return blur_;
    }
    public Builder setBlur(int value) {
      
      blur_ = value;
      onChanged();
      return this;
    }
    public Builder clearBlur() {
      
      blur_ = 0;
      onChanged();
      return this;
    }

    private boolean motion_ ;
    public boolean getMotion() {
      return motion_;
    }
    public Builder setMotion(boolean value) {
      
      motion_ = value;
      onChanged();
      return this;
    }
    public Builder clearMotion() {
      
      motion_ = false;
      onChanged();
      return this;
    }

    private int intensity_ ;
    public int getIntensity() {
      return intensity_;
    }
    public Builder setIntensity(int value) {
      
      intensity_ = value;
      onChanged();
      return this;
    }
    public Builder clearIntensity() {
      
      intensity_ = 0;
      onChanged();
      return this;
    }

    private int scale_ ;
    public int getScale() {
      return scale_;
    }
    public Builder setScale(int value) {
      
      scale_ = value;
      onChanged();
      return this;
    }
    public Builder clearScale() {
      
      scale_ = 0;
      onChanged();
      return this;
    }

    private int fill_ = 0;
    public int getFillValue() {
      return fill_;
    }
    /**
     * Any int is accepted. Numbers outside FillType are kept as they are and read back as
     * UNRECOGNIZED through getFill.
     */
    public Builder setFillValue(int value) {
      fill_ = value;
      onChanged();
      return this;
    }
    public FillType getFill() {
      FillType result = FillType.valueOf(fill_);
      return result == null ? FillType.UNRECOGNIZED : result;
    }
    /**
     * Null is rejected up front. Passing UNRECOGNIZED fails inside getNumber, so only the four
     * real constants can be set this way.
     */
    public Builder setFill(FillType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      
      fill_ = value.getNumber();
      onChanged();
      return this;
    }
    public Builder clearFill() {
      
      fill_ = 0;
      onChanged();
      return this;
    }
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Uses the proto3 variant of the setter, as the message is a proto3 message.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }
  }

  /**
   * Shared all-default instance; mergeFrom and toBuilder compare against it by identity to skip
   * work.
   */
  private static final WallPaperSetting DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new WallPaperSetting();
  }

  public static WallPaperSetting getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every parseFrom, parseDelimitedFrom and Builder.mergeFrom path ends in this parser, which
   * builds the message through the stream constructor.
   */
  private static final Parser<WallPaperSetting>
      PARSER = new AbstractParser<WallPaperSetting>() {
    public WallPaperSetting parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new WallPaperSetting(input, extensionRegistry);
    }
  };

  public static Parser<WallPaperSetting> parser() {
    return PARSER;
  }

  @Override
  public Parser<WallPaperSetting> getParserForType() {
    return PARSER;
  }

  public WallPaperSetting getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
