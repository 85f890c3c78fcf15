/*
 * Holds one message with three fields and converts it to and from the protobuf wire format: a
 * string-to-boolean map (field 1), an Action enum (field 2) and a 64-bit update time (field 3).
 * Reading starts at the static parseFrom methods, which go through PARSER to the private stream
 * constructor. Writing goes through getSerializedSize and writeTo, which both skip scalar fields
 * that hold their default. A message is not changed through its public methods; changes are made
 * on the nested Builder, whose buildPartial copies the scalars and hands over its map after
 * marking it immutable. DialogIdsEntryHolder supplies the map-entry prototype that parsing, sizing
 * and writing share, and DescriptorTables supplies the descriptors.
 */
package im.notif;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

public final class ArchivedDialogsUpdated extends GeneratedMessageV3 implements ArchivedDialogsUpdatedOrBuilder {
  /**
   * Shared all-default message returned by getDefaultInstance; toBuilder and Builder.mergeFrom
   * compare against it by identity to skip work.
   */
  private static final ArchivedDialogsUpdated DEFAULT_INSTANCE;

  /**
   * Assigned in the static block; every parseFrom and parseDelimitedFrom overload ends up calling
   * its parsePartialFrom, which runs the stream constructor.
   */
  private static final Parser<ArchivedDialogsUpdated> PARSER;
  
  public static final int ACTION_FIELD_NUMBER = 2;

  
  public static final int UPDATE_TIME_FIELD_NUMBER = 3;

  
  public static final int UPDATED_DIALOG_IDS_FIELD_NUMBER = 1;
  private static final long serialVersionUID = 0L;
  
  /**
   * Raw enum number, kept even when no Action constant matches it, so an unknown value is written
   * back unchanged; getAction maps such numbers to UNRECOGNIZED.
   */
  private int action_;

  
  private int bitField0_;

  
  /**
   * Cache for isInitialized: -1 means not computed yet, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;

  
  /**
   * Zero is the default and is left off the wire by writeTo and getSerializedSize.
   */
  private long updateTime_;

  
  /**
   * Stays null until the stream constructor reads an entry or a builder hands its map over;
   * readers go through internalGetUpdatedDialogIds, which substitutes an empty map for null.
   */
  private MapField<String, Boolean> updatedDialogIds_;

  /**
   * Used by Builder.buildPartial, which copies the field values in itself after this call.
   */
  private ArchivedDialogsUpdated(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Starting state for DEFAULT_INSTANCE and for the stream constructor, which calls this first so
   * absent fields keep their defaults.
   */
  private ArchivedDialogsUpdated() {
    this.action_ = 0;
    this.updateTime_ = 0L;
  }

  /**
   * Reads tags until the end of input or until parseUnknownFieldProto3 reports the end of a group,
   * assigning each known field as it arrives; a scalar field that appears twice keeps its last
   * value.
   */
  private ArchivedDialogsUpdated(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null)
      throw new NullPointerException();
    UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();
    boolean bool = false;
    // tracks whether the map field was already allocated during this parse
    int mutableBitField = 0;
    try {
      while (!bool) {
        int i = input.readTag();
        if (i != 0) {
          // Tags combine field number and wire type as number << 3 | type: field 1
          // length-delimited is 1 << 3 | 2 = 10, field 2 varint is 16, field 3 varint is 24.
          if (i != 10) {
            if (i != 16) {
              if (i != 24) {
                // Tags for other field numbers are copied into the unknown-field builder so
                // writeTo can emit them again; a false return ends the loop.
                if (!parseUnknownFieldProto3(input, builder, extensionRegistry, i))
                  bool = true; 
                continue;
              } 
              this.updateTime_ = input.readInt64();
              continue;
            } 
            // readEnum returns the raw int, so numbers outside 0 to 2 are stored rather than
            // rejected.
            this.action_ = input.readEnum();
            continue;
          } 
          // The map is allocated on the first entry only, so a message with no entries keeps a
          // null field; the 0x4 bit stops a second allocation from discarding entries already
          // read.
          if ((mutableBitField & 0x4) != 4) {
            this.updatedDialogIds_ = MapField.newMapField(DialogIdsEntryHolder.defaultEntry);
            mutableBitField |= 0x4;
          } 
          // Each entry arrives as a nested message with a string key and a bool value; a part
          // missing from the entry takes the defaults of DialogIdsEntryHolder.defaultEntry.
          MapEntry<String, Boolean> mapEntry = input.readMessage(DialogIdsEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
          // A repeated key replaces the earlier value, so the last entry for a key wins.
          this.updatedDialogIds_.getMutableMap().put((String)mapEntry.getKey(), (Boolean)mapEntry.getValue());
          continue;
        } 
        bool = true;
      } 
    } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
      // Attaches the fields read so far, which lets Builder.mergeFrom still merge the partial
      // result before rethrowing.
      throw invalidProtocolBufferException.setUnfinishedMessage(this);
    } catch (IOException iOException) {
      // Plain I/O failures are wrapped so every failure leaves this constructor as an
      // InvalidProtocolBufferException carrying the partial message.
      throw (new InvalidProtocolBufferException(iOException)).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so a partial message still holds the unknown fields
      // gathered before the error.
      this.unknownFields = builder.build();
      makeExtensionsImmutable();
    } 
  }

  public static ArchivedDialogsUpdated getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return DescriptorTables.internal_static_im_notif_ArchivedDialogsUpdated_descriptor;
  }

  /**
   * Returns an empty map field when none was set, so every read accessor works without its own
   * null check.
   */
  private MapField<String, Boolean> internalGetUpdatedDialogIds() {
    MapField<String, Boolean> mapField;
    if (this.updatedDialogIds_ == null) {
      mapField = MapField.emptyMapField(DialogIdsEntryHolder.defaultEntry);
    } else {
      mapField = this.updatedDialogIds_;
    } 
    return mapField;
  }

  /**
   * toBuilder on DEFAULT_INSTANCE yields a fresh Builder without a merge.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * Copies each non-default field of prototype into the new builder through Builder.mergeFrom.
   */
  public static Builder newBuilder(ArchivedDialogsUpdated prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  /**
   * Reads a varint length prefix before the message, so several messages can follow one another in
   * one stream.
   */
  public static ArchivedDialogsUpdated parseDelimitedFrom(InputStream input) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static ArchivedDialogsUpdated parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }

  public static ArchivedDialogsUpdated parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static ArchivedDialogsUpdated parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static ArchivedDialogsUpdated parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static ArchivedDialogsUpdated parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static ArchivedDialogsUpdated parseFrom(CodedInputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static ArchivedDialogsUpdated parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static ArchivedDialogsUpdated parseFrom(InputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static ArchivedDialogsUpdated parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static ArchivedDialogsUpdated parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static ArchivedDialogsUpdated parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static Parser<ArchivedDialogsUpdated> parser() {
    return PARSER;
  }

  @Override
  public boolean containsUpdatedDialogIds(String key) {
    if (key != null)
      return internalGetUpdatedDialogIds().getMap().containsKey(key); 
    throw new NullPointerException();
  }

  @Override
  public boolean equals(final Object obj) {
    boolean bool1 = true;
    boolean bool2 = true;
    if (obj == this)
      return bool2; 
    boolean bool3 = obj instanceof ArchivedDialogsUpdated;
    if (!bool3)
      return super.equals(obj); 
    ArchivedDialogsUpdated message = (ArchivedDialogsUpdated)obj;
    if (this.action_ == message.action_) {
      bool2 = true;
    } else {
      bool2 = false;
    } 
    if (!bool2) {
      bool2 = false;
    } else {
      boolean bool;
      if (getUpdateTime() == message.getUpdateTime()) {
        bool = true;
      } else {
        bool = false;
      } 
      if (!bool) {
        bool2 = false;
      } else {
        bool2 = internalGetUpdatedDialogIds().equals(message.internalGetUpdatedDialogIds());
        if (!bool2) {
          bool2 = false;
        } else {
          bool = !this.unknownFields.equals(message.unknownFields) ? false : bool1;
          bool2 = bool;
        } 
      } 
    } 
    return bool2;
  }

  @Override
  public Action getAction() {
    // A number with no constant, for example 5 read from the wire, yields UNRECOGNIZED here while
    // getActionValue still returns 5.
    Action action2 = Action.valueOf(this.action_);
    Action action1 = action2;
    if (action2 == null)
      action1 = Action.UNRECOGNIZED; 
    return action1;
  }

  @Override
  public int getActionValue() {
    return this.action_;
  }

  @Override
  public ArchivedDialogsUpdated getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public Parser<ArchivedDialogsUpdated> getParserForType() {
    return PARSER;
  }

  @Override
  public int getSerializedSize() {
    int i = this.memoizedSize;
    if (i != -1)
      return i; 
    i = 0;
    for (Map.Entry<String, Boolean> entry : (internalGetUpdatedDialogIds()).getMap().entrySet()) {
      // A temporary entry message is built per pair only to measure its size.
      i += CodedOutputStream.computeMessageSize(1, DialogIdsEntryHolder.defaultEntry.newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue()).build());
    } 
    int j = i;
    if (this.action_ != Action.SELECTED.getNumber())
      j = i + CodedOutputStream.computeEnumSize(2, this.action_); 
    long l = this.updateTime_;
    i = j;
    if (l != 0L)
      i = j + CodedOutputStream.computeInt64Size(3, l); 
    i += this.unknownFields.getSerializedSize();
    this.memoizedSize = i;
    return i;
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  @Override
  public long getUpdateTime() {
    return this.updateTime_;
  }

  @Override
  @Deprecated
  public Map<String, Boolean> getUpdatedDialogIds() {
    return getUpdatedDialogIdsMap();
  }

  @Override
  public int getUpdatedDialogIdsCount() {
    return (internalGetUpdatedDialogIds()).getMap().size();
  }

  @Override
  public Map<String, Boolean> getUpdatedDialogIdsMap() {
    return (internalGetUpdatedDialogIds()).getMap();
  }

  @Override
  public boolean getUpdatedDialogIdsOrDefault(String key, boolean defaultValue) {
    if (key != null) {
      Map<String, Boolean> map = internalGetUpdatedDialogIds().getMap();
      return map.containsKey(key) ? ((Boolean) map.get(key)).booleanValue() : defaultValue;
    } 
    throw new NullPointerException();
  }

  @Override
  public boolean getUpdatedDialogIdsOrThrow(String key) {
    if (key != null) {
      Map<String, Boolean> map = internalGetUpdatedDialogIds().getMap();
      if (map.containsKey(key))
        return ((Boolean)map.get(key)).booleanValue(); 
      throw new IllegalArgumentException();
    } 
    throw new NullPointerException();
  }

  @Override
  public int hashCode() {
    int i2 = this.memoizedHashCode;
    if (i2 != 0)
      return i2; 
    int i1 = getDescriptor().hashCode();
    i1 = ((((i1 + 779) * 37 + 2) * 53 + this.action_) * 37 + 3) * 53 + Internal.hashLong(getUpdateTime());
    if (!internalGetUpdatedDialogIds().getMap().isEmpty())
      i1 = (i1 * 37 + 1) * 53 + internalGetUpdatedDialogIds().hashCode(); 
    int i = i1 * 29 + this.unknownFields.hashCode();
    this.memoizedHashCode = i;
    return i;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return DescriptorTables.internal_static_im_notif_ArchivedDialogsUpdated_fieldAccessorTable
      .ensureFieldAccessorsInitialized(ArchivedDialogsUpdated.class, Builder.class);
  }

  @Override
  protected MapField internalGetMapField(int number) {
    if (number == 1)
      return internalGetUpdatedDialogIds(); 
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Invalid map field number: ");
    stringBuilder.append(number);
    throw new RuntimeException(stringBuilder.toString());
  }

  @Override
  public final boolean isInitialized() {
    byte b = this.memoizedIsInitialized;
    if (b == 1)
      return true; 
    if (b == 0)
      return false; 
    this.memoizedIsInitialized = 1;
    return true;
  }

  @Override
  protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return new Builder(parent);
  }

  @Override
  public Builder newBuilderForType() {
    return newBuilder();
  }

  @Override
  public Builder toBuilder() {
    Builder builder;
    if (this == DEFAULT_INSTANCE) {
      builder = new Builder();
    } else {
      builder = (new Builder()).mergeFrom(this);
    } 
    return builder;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    GeneratedMessageV3.serializeStringMapTo(output, 
        internalGetUpdatedDialogIds(), 
        DialogIdsEntryHolder.defaultEntry, 
        1);
    if (this.action_ != Action.SELECTED.getNumber())
      output.writeEnum(2, this.action_); 
    long l = this.updateTime_;
    if (l != 0L)
      output.writeInt64(3, l); 
    this.unknownFields.writeTo(output);
  }

  static {
    DEFAULT_INSTANCE = new ArchivedDialogsUpdated();
    // parsePartialFrom only builds the message; the initialization check is left to the library's
    // parseFrom methods, which always pass here because isInitialized is true.
    PARSER = new AbstractParser<ArchivedDialogsUpdated>() {
        @Override
        public ArchivedDialogsUpdated parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return new ArchivedDialogsUpdated(input, extensionRegistry);
        }
      };
  }

  
  /**
   * Values of field 2. UNRECOGNIZED (-1) stands for any number without a constant and has no
   * number of its own.
   */
  public enum Action implements ProtocolMessageEnum {
    SELECTED(0),

    
    ARCHIVE_ALL(1),

    
    UNARCHIVE_ALL(2),

    
    UNRECOGNIZED(-1);

    
    public static final int ARCHIVE_ALL_VALUE = 1;

    
    public static final int SELECTED_VALUE = 0;

    
    public static final int UNARCHIVE_ALL_VALUE = 2;
    /**
     * Indexed by descriptor index in valueOf(EnumValueDescriptor).
     */
    private static final Action[] VALUES = values();
    private static final Internal.EnumLiteMap<Action> internalValueMap;
    private final int value;

    static {
      // Lets the library map numbers to constants; it delegates to forNumber, so an unknown number
      // gives null.
      internalValueMap = new Internal.EnumLiteMap<Action>() {
          @Override
          public Action findValueByNumber(int number) {
            return Action.forNumber(number);
          }
        };
    }

    Action(int value) {
      this.value = value;
    }

    /**
     * Returns null rather than UNRECOGNIZED for numbers other than 0, 1 and 2; getAction turns
     * that null into UNRECOGNIZED.
     */
    public static Action forNumber(int value) {
      if (value != 0) {
        if (value != 1) {
          if (value != 2)
            return null; 
          return UNARCHIVE_ALL;
        } 
        return ARCHIVE_ALL;
      } 
      return SELECTED;
    }

    public static final Descriptors.EnumDescriptor getDescriptor() {
      // Action is the first enum declared in the message descriptor, so it sits at index 0.
      return ArchivedDialogsUpdated.getDescriptor().getEnumTypes().get(0);
    }

    public static Internal.EnumLiteMap<Action> internalGetValueMap() {
      return internalValueMap;
    }

    @Deprecated
    public static Action valueOf(int value) {
      return forNumber(value);
    }

    public static Action valueOf(Descriptors.EnumValueDescriptor descriptor) {
      // A descriptor from another enum type is rejected; index -1 maps to UNRECOGNIZED, any other
      // index selects from VALUES.
      if (descriptor.getType() == getDescriptor()) {
        if (descriptor.getIndex() == -1)
          return UNRECOGNIZED; 
        return VALUES[descriptor.getIndex()];
      } 
      throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
    }

    @Override
    public final Descriptors.EnumDescriptor getDescriptorForType() {
      return getDescriptor();
    }

    @Override
    public final int getNumber() {
      // Throwing for UNRECOGNIZED makes setAction(UNRECOGNIZED) fail; a raw number has to go
      // through setActionValue instead.
      if (this != UNRECOGNIZED)
        return this.value; 
      throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
    }

    @Override
    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
      return getDescriptor().getValues().get(ordinal());
    }
  }
  
  /**
   * Mutable counterpart of the message, holding its own copies of the three fields. After
   * buildPartial the built message and this builder share one map until the builder's next change;
   * see internalGetMutableUpdatedDialogIds.
   */
  public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ArchivedDialogsUpdatedOrBuilder {
    private int action_ = 0;

    
    private int bitField0_;

    
    private long updateTime_;

    
    private MapField<String, Boolean> updatedDialogIds_;

    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return DescriptorTables.internal_static_im_notif_ArchivedDialogsUpdated_descriptor;
    }

    /**
     * Every change to the map goes through here. It marks the builder changed and creates the map
     * on first use. It copies the map when it is immutable, which is the case after buildPartial
     * handed it to a message, so later builder edits never reach that message.
     */
    private MapField<String, Boolean> internalGetMutableUpdatedDialogIds() {
      onChanged();
      if (this.updatedDialogIds_ == null)
        this.updatedDialogIds_ = MapField.newMapField(DialogIdsEntryHolder.defaultEntry); 
      if (!this.updatedDialogIds_.isMutable())
        this.updatedDialogIds_ = this.updatedDialogIds_.copy(); 
      return this.updatedDialogIds_;
    }

    /**
     * Reads never allocate or copy; an unset map reads as an empty one.
     */
    private MapField<String, Boolean> internalGetUpdatedDialogIds() {
      MapField<String, Boolean> mapField;
      if (this.updatedDialogIds_ == null) {
        mapField = MapField.emptyMapField(DialogIdsEntryHolder.defaultEntry);
      } else {
        mapField = this.updatedDialogIds_;
      } 
      return mapField;
    }

    private void maybeForceBuilderInitialization() {
      boolean bool = ArchivedDialogsUpdated.alwaysUseFieldBuilders;
    }

    @Override
    public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
      return super.addRepeatedField(field, value);
    }

    @Override
    public ArchivedDialogsUpdated build() {
      ArchivedDialogsUpdated archivedDialogsUpdated2 = buildPartial();
      ArchivedDialogsUpdated archivedDialogsUpdated1 = archivedDialogsUpdated2;
      if (archivedDialogsUpdated2.isInitialized()) {
        archivedDialogsUpdated1 = archivedDialogsUpdated2;
      } else {
        throw AbstractMessage.Builder.newUninitializedMessageException(archivedDialogsUpdated2);
      } 
      return archivedDialogsUpdated1;
    }

    @Override
    public ArchivedDialogsUpdated buildPartial() {
      ArchivedDialogsUpdated archivedDialogsUpdated = new ArchivedDialogsUpdated(this);
      archivedDialogsUpdated.action_ = this.action_;
      archivedDialogsUpdated.updateTime_ = this.updateTime_;
      archivedDialogsUpdated.updatedDialogIds_ = internalGetUpdatedDialogIds();
      (archivedDialogsUpdated.updatedDialogIds_).makeImmutable();
      archivedDialogsUpdated.bitField0_ = 0;
      onBuilt();
      return archivedDialogsUpdated;
    }

    @Override
    public Builder clear() {
      // Going through internalGetMutableUpdatedDialogIds here means a map shared with a built
      // message is copied before it is cleared, so that message keeps its entries.
      super.clear();
      this.action_ = 0;
      this.updateTime_ = 0L;
      internalGetMutableUpdatedDialogIds().clear();
      return this;
    }

    public Builder clearAction() {
      this.action_ = 0;
      onChanged();
      return this;
    }

    @Override
    public Builder clearField(Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }

    @Override
    public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }

    public Builder clearUpdateTime() {
      this.updateTime_ = 0L;
      onChanged();
      return this;
    }

    public Builder clearUpdatedDialogIds() {
      internalGetMutableUpdatedDialogIds().getMutableMap().clear();
      return this;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }

    @Override
    public boolean containsUpdatedDialogIds(String key) {
      if (key != null)
        return internalGetUpdatedDialogIds().getMap().containsKey(key); 
      throw new NullPointerException();
    }

    @Override
    public Action getAction() {
      Action action2 = Action.valueOf(this.action_);
      Action action1 = action2;
      if (action2 == null)
        action1 = Action.UNRECOGNIZED; 
      return action1;
    }

    @Override
    public int getActionValue() {
      return this.action_;
    }

    @Override
    public ArchivedDialogsUpdated getDefaultInstanceForType() {
      return ArchivedDialogsUpdated.getDefaultInstance();
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
      return DescriptorTables.internal_static_im_notif_ArchivedDialogsUpdated_descriptor;
    }

    @Deprecated
    public Map<String, Boolean> getMutableUpdatedDialogIds() {
      return internalGetMutableUpdatedDialogIds().getMutableMap();
    }

    @Override
    public long getUpdateTime() {
      return this.updateTime_;
    }

    @Override
    @Deprecated
    public Map<String, Boolean> getUpdatedDialogIds() {
      return getUpdatedDialogIdsMap();
    }

    @Override
    public int getUpdatedDialogIdsCount() {
      return internalGetUpdatedDialogIds().getMap().size();
    }

    @Override
    public Map<String, Boolean> getUpdatedDialogIdsMap() {
      return internalGetUpdatedDialogIds().getMap();
    }

    @Override
    public boolean getUpdatedDialogIdsOrDefault(String key, boolean defaultValue) {
      if (key != null) {
        Map<String, Boolean> map = internalGetUpdatedDialogIds().getMap();
        return map.containsKey(key) ? ((Boolean) map.get(key)).booleanValue() : defaultValue;
      } 
      throw new NullPointerException();
    }

    @Override
    public boolean getUpdatedDialogIdsOrThrow(String key) {
      if (key != null) {
        Map<String, Boolean> map = internalGetUpdatedDialogIds().getMap();
        if (map.containsKey(key))
          return ((Boolean)map.get(key)).booleanValue(); 
        throw new IllegalArgumentException();
      } 
      throw new NullPointerException();
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return DescriptorTables.internal_static_im_notif_ArchivedDialogsUpdated_fieldAccessorTable
        .ensureFieldAccessorsInitialized(ArchivedDialogsUpdated.class, Builder.class);
    }

    @Override
    protected MapField internalGetMapField(int number) {
      if (number == 1)
        return internalGetUpdatedDialogIds(); 
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Invalid map field number: ");
      stringBuilder.append(number);
      throw new RuntimeException(stringBuilder.toString());
    }

    @Override
    protected MapField internalGetMutableMapField(int number) {
      if (number == 1)
        return internalGetMutableUpdatedDialogIds(); 
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Invalid map field number: ");
      stringBuilder.append(number);
      throw new RuntimeException(stringBuilder.toString());
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof ArchivedDialogsUpdated)
        return mergeFrom((ArchivedDialogsUpdated)other); 
      super.mergeFrom(other);
      return this;
    }

    /**
     * Scalars are copied only when non-zero, so a zero in other never clears a value already set
     * here. The map entries of other are merged into this builder's map.
     */
    public Builder mergeFrom(ArchivedDialogsUpdated other) {
      if (other == ArchivedDialogsUpdated.getDefaultInstance())
        return this; 
      if (other.action_ != 0)
        setActionValue(other.getActionValue()); 
      if (other.getUpdateTime() != 0L)
        setUpdateTime(other.getUpdateTime()); 
      internalGetMutableUpdatedDialogIds().mergeFrom(other
          .internalGetUpdatedDialogIds());
      mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      ArchivedDialogsUpdated parsedMessage = null;
      try {
        parsedMessage = ArchivedDialogsUpdated.PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
        parsedMessage = (ArchivedDialogsUpdated)invalidProtocolBufferException.getUnfinishedMessage();
        throw invalidProtocolBufferException.unwrapIOException();
      } finally {
        if (parsedMessage != null)
          mergeFrom(parsedMessage); 
      } 
      return this;
    }

    @Override
    public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
      return super.mergeUnknownFields(unknownFieldSet);
    }

    /**
     * Adds every pair, replacing the values of keys already present.
     */
    public Builder putAllUpdatedDialogIds(Map<String, Boolean> values) {
      internalGetMutableUpdatedDialogIds().getMutableMap().putAll(values);
      return this;
    }

    /**
     * A null key is rejected before the map is touched, so the map stays unchanged.
     */
    public Builder putUpdatedDialogIds(String key, boolean value) {
      if (key != null) {
        internalGetMutableUpdatedDialogIds().getMutableMap().put(key, Boolean.valueOf(value));
        return this;
      } 
      throw new NullPointerException();
    }

    /**
     * Removing an absent key leaves the entries as they are but still marks the builder changed,
     * because the mutable map is fetched first.
     */
    public Builder removeUpdatedDialogIds(String key) {
      if (key != null) {
        internalGetMutableUpdatedDialogIds().getMutableMap().remove(key);
        return this;
      } 
      throw new NullPointerException();
    }

    public Builder setAction(Action value) {
      // The number comes from getNumber, which throws for UNRECOGNIZED.
      if (value != null) {
        this.action_ = value.getNumber();
        onChanged();
        return this;
      } 
      throw new NullPointerException();
    }

    /**
     * Accepts any int without a check; numbers other than 0 to 2 read back through getAction as
     * UNRECOGNIZED.
     */
    public Builder setActionValue(int value) {
      this.action_ = value;
      onChanged();
      return this;
    }

    @Override
    public Builder setField(Descriptors.FieldDescriptor field, Object value) {
      return super.setField(field, value);
    }

    @Override
    public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }

    @Override
    public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
      return super.setUnknownFieldsProto3(unknownFieldSet);
    }

    public Builder setUpdateTime(long value) {
      this.updateTime_ = value;
      onChanged();
      return this;
    }
  }
  
  /**
   * Holds the map-entry prototype in its own class, so it is created on first use. The prototype
   * fixes the key as a string and the value as a bool defaulting to false, and serves parsing,
   * sizing and writing of field 1.
   */
  private static final class DialogIdsEntryHolder {
    static final MapEntry<String, Boolean> defaultEntry = MapEntry.newDefaultInstance(
        DescriptorTables.internal_static_im_notif_ArchivedDialogsUpdated_UpdatedDialogIdsEntry_descriptor, 
        WireFormat.FieldType.STRING, 
        "", 
        WireFormat.FieldType.BOOL, 
        Boolean.valueOf(false));
  }
}
