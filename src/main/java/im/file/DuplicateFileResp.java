/*
 * Holds a protobuf message with one string at field number 2 and a string-to-string map at field
 * number 3, plus a Builder to assemble it. Bytes reach the private stream constructor through
 * PARSER, which fills the fields tag by tag and keeps unrecognized fields so they are written back
 * out. The Builder collects values, and buildPartial hands its map to the new message and freezes
 * it, so later Builder edits work on a copy. writeTo and getSerializedSize must emit the same
 * fields in the same order, skipping an empty string, and both classes store the string as either
 * a String or its UTF-8 ByteString, converting on demand.
 */
package im.file;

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
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

public final class DuplicateFileResp extends GeneratedMessageV3 implements DuplicateFileRespOrBuilder {
  /**
   * Wire field numbers; they match the tags 26 and 18 tested in the stream constructor, since each
   * tag is the field number shifted left three bits plus wire type 2.
   */
  public static final int NEW_FILE_IDS_FIELD_NUMBER = 3;

  public static final int NEW_FILE_ID_FIELD_NUMBER = 2;

  private static final long serialVersionUID = 0L;

  /**
   * Shared empty message with id "" and no map, returned by getDefaultInstance and used as the
   * starting point for newBuilder.
   */
  private static final DuplicateFileResp DEFAULT_INSTANCE = new DuplicateFileResp();

  /**
   * Every static parse entry point funnels through this parser, which builds the message straight
   * from the stream without an initialization check.
   */
  private static final Parser<DuplicateFileResp> PARSER = new AbstractParser<DuplicateFileResp>() {
    public DuplicateFileResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return new DuplicateFileResp(input, extensionRegistry);
    }
  };

  private int bitField0_;

  /**
   * -1 means not yet checked and 1 means checked and true; see isInitialized.
   */
  private byte memoizedIsInitialized = -1;

  /**
   * Holds either a String or a ByteString of its UTF-8 bytes; volatile so the conversion cached by
   * a getter is visible to other threads.
   */
  private volatile Object newFileId_;

  /**
   * Null until the first map entry is parsed or a builder supplies one; readers go through
   * internalGetNewFileIds, which substitutes an empty map.
   */
  private MapField<String, String> newFileIds_;

  private DuplicateFileResp(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * The empty string is the proto3 default, so an unset id reads as "" and is not serialized.
   */
  private DuplicateFileResp() {
    this.newFileId_ = "";
  }

  /**
   * Parses one message from the stream; a null registry is rejected up front even though no
   * extensions are read.
   */
  private DuplicateFileResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    this();
    boolean done = false;
    int mutableBits = 0;
    if (extensionRegistry == null)
      throw new NullPointerException();
    UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();
    try {
      while (!done) {
        // readTag returns 0 at the end of input, which ends the loop.
        int tag = input.readTag();
        if (tag == 0) {
          done = true;
        } else if (tag == 18) {
          this.newFileId_ = input.readStringRequireUtf8();
        } else if (tag == 26) {
          // The bit makes sure the map is created only at the first entry; without it every entry
          // would start a fresh map and drop the earlier ones.
          if ((mutableBits & 0x2) != 2) {
            this.newFileIds_ = MapField.newMapField(DefaultEntryHolder.defaultEntry);
            mutableBits |= 0x2;
          }
          // Each entry arrives as its own length-delimited message with a key and a value; a later
          // entry with the same key overwrites the earlier one in the put below.
          MapEntry mapEntry = input.readMessage(DefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
          this.newFileIds_.getMutableMap().put((String)mapEntry.getKey(), (String)mapEntry.getValue());
        } else if (!parseUnknownFieldProto3(input, builder, extensionRegistry, tag)) {
          done = true;
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching the partly filled message lets Builder.mergeFrom recover whatever was read
      // before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so the unfinished message attached to an exception also
      // has its unknown fields set.
      this.unknownFields = builder.build();
      makeExtensionsImmutable();
    }
  }

  public static DuplicateFileResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return DownloadFileProto.internal_static_im_file_DuplicateFileResp_descriptor;
  }

  /**
   * Returns a shared empty map field when none was parsed, so callers never see null.
   */
  private MapField<String, String> internalGetNewFileIds() {
    return (this.newFileIds_ == null) ? MapField.<String, String>emptyMapField(DefaultEntryHolder.defaultEntry) : this.newFileIds_;
  }

  public static Builder newBuilder() {
    // Starts from an empty Builder; see toBuilder.
    return DEFAULT_INSTANCE.toBuilder();
  }

  public static Builder newBuilder(DuplicateFileResp prototype) {
    // Copies the prototype's fields into a fresh Builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  /**
   * Reads a varint length prefix first, then exactly that many bytes, so several messages can
   * follow one another in one stream.
   */
  public static DuplicateFileResp parseDelimitedFrom(InputStream input) throws IOException {
    return (DuplicateFileResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static DuplicateFileResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return (DuplicateFileResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }

  public static DuplicateFileResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static DuplicateFileResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static DuplicateFileResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static DuplicateFileResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static DuplicateFileResp parseFrom(CodedInputStream input) throws IOException {
    return (DuplicateFileResp)GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static DuplicateFileResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return (DuplicateFileResp)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static DuplicateFileResp parseFrom(InputStream input) throws IOException {
    return (DuplicateFileResp)GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static DuplicateFileResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return (DuplicateFileResp)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static DuplicateFileResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static DuplicateFileResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static Parser<DuplicateFileResp> parser() {
    return PARSER;
  }

  /**
   * A null key throws NullPointerException rather than returning false, as in the other keyed
   * accessors.
   */
  public boolean containsNewFileIds(String key) {
    if (key != null)
      return internalGetNewFileIds().getMap().containsKey(key); 
    throw new NullPointerException();
  }

  /**
   * Compares the id, the map and the unknown fields; an object of another type is handed to the
   * superclass comparison.
   */
  public boolean equals(Object obj) {
    if (obj == this)
      return true; 
    if (!(obj instanceof DuplicateFileResp))
      return super.equals(obj); 
    DuplicateFileResp other = (DuplicateFileResp)obj;
    boolean result = getNewFileId().equals(other.getNewFileId());
    result = (result && internalGetNewFileIds().equals(other.internalGetNewFileIds())) ? true : false;
    return (result && this.unknownFields.equals(other.unknownFields)) ? true : false;
  }

  public DuplicateFileResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Decodes a stored ByteString once and caches the String, so later calls skip decoding.
   */
  public String getNewFileId() {
    Object ref = this.newFileId_;
    if (ref instanceof String)
      return (String)ref; 
    ref = ((ByteString)ref).toStringUtf8();
    this.newFileId_ = ref;
    return (String)ref;
  }

  /**
   * The reverse of getNewFileId: encodes to UTF-8 once and caches the bytes, which
   * getSerializedSize and writeTo then reuse.
   */
  public ByteString getNewFileIdBytes() {
    Object ref = this.newFileId_;
    if (ref instanceof String) {
      ref = ByteString.copyFromUtf8((String)ref);
      this.newFileId_ = ref;
      return (ByteString)ref;
    } 
    return (ByteString)ref;
  }

  @Deprecated
  public Map<String, String> getNewFileIds() {
    return getNewFileIdsMap();
  }

  public int getNewFileIdsCount() {
    return internalGetNewFileIds().getMap().size();
  }

  public Map<String, String> getNewFileIdsMap() {
    return internalGetNewFileIds().getMap();
  }

  /**
   * Example: with map {"a" -> "x"}, key "a" returns "x" and key "b" returns defaultValue, which
   * may itself be null.
   */
  public String getNewFileIdsOrDefault(String key, String defaultValue) {
    if (key != null) {
      Map<String, String> map = internalGetNewFileIds().getMap();
      if (map.containsKey(key))
        defaultValue = map.get(key); 
      return (String)defaultValue;
    } 
    throw new NullPointerException();
  }

  /**
   * An absent key throws IllegalArgumentException instead of returning null.
   */
  public String getNewFileIdsOrThrow(String key) {
    if (key != null) {
      Map<String, String> map = internalGetNewFileIds().getMap();
      if (map.containsKey(key))
        return map.get(key); 
      throw new IllegalArgumentException();
    } 
    throw new NullPointerException();
  }

  public Parser<DuplicateFileResp> getParserForType() {
    return PARSER;
  }

  /**
   * Cached in memoizedSize, which holds because the message's fields do not change after
   * construction.
   */
  public int getSerializedSize() {
    int cached = this.memoizedSize;
    if (cached != -1)
      return cached; 
    int size = 0;
    // Example: id "ab" costs one tag byte, one length byte and two data bytes, 4 in all; an empty
    // id costs nothing because writeTo skips it too.
    if (!getNewFileIdBytes().isEmpty())
      size = 0 + GeneratedMessageV3.computeStringSize(2, this.newFileId_); 
    // Each map entry is sized as a nested message with key and value, mirroring how
    // serializeStringMapTo writes it.
    for (Map.Entry<String, String> entry : internalGetNewFileIds().getMap().entrySet())
      size += CodedOutputStream.computeMessageSize(3, DefaultEntryHolder.defaultEntry
          .newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue())
          .build()); 
    this.memoizedSize = size += this.unknownFields.getSerializedSize();
    return size;
  }

  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  /**
   * Cached in memoizedHashCode; 0 means not yet computed, so a hash that really is 0 is recomputed
   * on each call.
   */
  public int hashCode() {
    int hash = this.memoizedHashCode;
    if (hash != 0)
      return hash; 
    hash = 779 + getDescriptor().hashCode();
    // The id is always mixed in, but the map only when non-empty, so an empty map and an absent
    // one hash alike.
    hash = (hash * 37 + 2) * 53 + getNewFileId().hashCode();
    int result = hash;
    if (!internalGetNewFileIds().getMap().isEmpty())
      result = (hash * 37 + 3) * 53 + internalGetNewFileIds().hashCode(); 
    result = result * 29 + this.unknownFields.hashCode();
    this.memoizedHashCode = result;
    return result;
  }

  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return DownloadFileProto.internal_static_im_file_DuplicateFileResp_fieldAccessorTable
      .ensureFieldAccessorsInitialized(DuplicateFileResp.class, Builder.class);
  }

  /**
   * Lets reflective access reach the map by field number; only 3 is a map field.
   */
  protected MapField internalGetMapField(int number) {
    if (number == 3)
      return internalGetNewFileIds(); 
    throw new RuntimeException("Invalid map field number: " + number);
  }

  /**
   * No field is required, so the first call records 1 and every call returns true.
   */
  public final boolean isInitialized() {
    byte initialized = this.memoizedIsInitialized;
    if (initialized == 1)
      return true; 
    if (initialized == 0)
      return false; 
    this.memoizedIsInitialized = 1;
    return true;
  }

  public Builder newBuilderForType() {
    return newBuilder();
  }

  protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return new Builder(parent);
  }

  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped.
    return (this == DEFAULT_INSTANCE) ? new Builder() : (new Builder()).mergeFrom(this);
  }

  /**
   * Order and skipping must match getSerializedSize: the id if non-empty, then each map entry,
   * then the unknown fields.
   */
  public void writeTo(CodedOutputStream output) throws IOException {
    if (!getNewFileIdBytes().isEmpty())
      GeneratedMessageV3.writeString(output, 2, this.newFileId_); 
    GeneratedMessageV3.serializeStringMapTo(output, internalGetNewFileIds(), DefaultEntryHolder.defaultEntry, 3);
    this.unknownFields.writeTo(output);
  }

  /**
   * Mutable counterpart that collects an id and map entries and produces messages through build or
   * buildPartial.
   */
  public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DuplicateFileRespOrBuilder {
    private int bitField0_;

    /**
     * Like the message's field, holds either a String or a ByteString.
     */
    private Object newFileId_ = "";

    private MapField<String, String> newFileIds_;

    public static final Descriptors.Descriptor getDescriptor() {
      return DownloadFileProto.internal_static_im_file_DuplicateFileResp_descriptor;
    }

    /**
     * Calls onChanged so a parent builder learns of the edit, creates the map on first write, and
     * copies it when buildPartial froze it, so an already built message is never changed by later
     * edits.
     */
    private MapField<String, String> internalGetMutableNewFileIds() {
      onChanged();
      if (this.newFileIds_ == null)
        this.newFileIds_ = MapField.newMapField(DuplicateFileResp.DefaultEntryHolder.defaultEntry); 
      if (!this.newFileIds_.isMutable())
        this.newFileIds_ = this.newFileIds_.copy(); 
      return this.newFileIds_;
    }

    /**
     * Read-only view: returns an empty map field instead of creating one.
     */
    private MapField<String, String> internalGetNewFileIds() {
      return (this.newFileIds_ == null) ? MapField.<String, String>emptyMapField(DuplicateFileResp.DefaultEntryHolder.defaultEntry) : this.newFileIds_;
    }

    private void maybeForceBuilderInitialization() {
      boolean forceBuilders = DuplicateFileResp.alwaysUseFieldBuilders;
    }

    public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
      return (Builder)super.addRepeatedField(field, value);
    }

    /**
     * Returns the same result as buildPartial because isInitialized always passes; the exception
     * branch is reached only if that check fails.
     */
    public DuplicateFileResp build() {
      DuplicateFileResp duplicateFileResp = buildPartial();
      if (duplicateFileResp.isInitialized())
        return duplicateFileResp; 
      throw AbstractMessage.Builder.newUninitializedMessageException(duplicateFileResp);
    }

    /**
     * The message shares this builder's map field, which is made immutable here; the next write
     * through internalGetMutableNewFileIds then copies it.
     */
    public DuplicateFileResp buildPartial() {
      DuplicateFileResp duplicateFileResp = new DuplicateFileResp(this);
      duplicateFileResp.newFileId_ = this.newFileId_;
      duplicateFileResp.newFileIds_ = internalGetNewFileIds();
      duplicateFileResp.newFileIds_.makeImmutable();
      duplicateFileResp.bitField0_ = 0;
      onBuilt();
      return duplicateFileResp;
    }

    public Builder clear() {
      super.clear();
      this.newFileId_ = "";
      // Goes through the mutable accessor so a map shared with a built message is copied before
      // clearing.
      internalGetMutableNewFileIds().clear();
      return this;
    }

    public Builder clearField(Descriptors.FieldDescriptor field) {
      return (Builder)super.clearField(field);
    }

    public Builder clearNewFileId() {
      // Resets to the default instance's id, which is "".
      this.newFileId_ = DuplicateFileResp.getDefaultInstance().getNewFileId();
      onChanged();
      return this;
    }

    public Builder clearNewFileIds() {
      internalGetMutableNewFileIds().getMutableMap().clear();
      return this;
    }

    public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
      return (Builder)super.clearOneof(oneof);
    }

    public Builder clone() {
      return (Builder)super.clone();
    }

    public boolean containsNewFileIds(String key) {
      if (key != null)
        return internalGetNewFileIds().getMap().containsKey(key); 
      throw new NullPointerException();
    }

    public DuplicateFileResp getDefaultInstanceForType() {
      return DuplicateFileResp.getDefaultInstance();
    }

    public Descriptors.Descriptor getDescriptorForType() {
      return DownloadFileProto.internal_static_im_file_DuplicateFileResp_descriptor;
    }

    @Deprecated
    public Map<String, String> getMutableNewFileIds() {
      // Edits made to the returned map go straight into the builder.
      return internalGetMutableNewFileIds().getMutableMap();
    }

    public String getNewFileId() {
      Object ref = this.newFileId_;
      if (!(ref instanceof String)) {
        ref = ((ByteString)ref).toStringUtf8();
        this.newFileId_ = ref;
        return (String)ref;
      } 
      return (String)ref;
    }

    public ByteString getNewFileIdBytes() {
      Object ref = this.newFileId_;
      if (ref instanceof String) {
        ref = ByteString.copyFromUtf8((String)ref);
        this.newFileId_ = ref;
        return (ByteString)ref;
      } 
      return (ByteString)ref;
    }

    @Deprecated
    public Map<String, String> getNewFileIds() {
      return getNewFileIdsMap();
    }

    public int getNewFileIdsCount() {
      return internalGetNewFileIds().getMap().size();
    }

    public Map<String, String> getNewFileIdsMap() {
      return internalGetNewFileIds().getMap();
    }

    public String getNewFileIdsOrDefault(String key, String defaultValue) {
      if (key != null) {
        Map<String, String> map = internalGetNewFileIds().getMap();
        if (map.containsKey(key))
          defaultValue = map.get(key); 
        return defaultValue;
      } 
      throw new NullPointerException();
    }

    public String getNewFileIdsOrThrow(String key) {
      if (key != null) {
        Map<String, String> map = internalGetNewFileIds().getMap();
        if (map.containsKey(key))
          return map.get(key); 
        throw new IllegalArgumentException();
      } 
      throw new NullPointerException();
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return DownloadFileProto.internal_static_im_file_DuplicateFileResp_fieldAccessorTable
        .ensureFieldAccessorsInitialized(DuplicateFileResp.class, Builder.class);
    }

    protected MapField internalGetMapField(int number) {
      if (number == 3)
        return internalGetNewFileIds(); 
      throw new RuntimeException("Invalid map field number: " + number);
    }

    protected MapField internalGetMutableMapField(int number) {
      if (number == 3)
        return internalGetMutableNewFileIds(); 
      throw new RuntimeException("Invalid map field number: " + number);
    }

    public final boolean isInitialized() {
      return true;
    }

    /**
     * If parsing fails midway, the fields read so far are still merged in by the finally block
     * before the exception, unwrapped to its underlying IOException where there is one,
     * propagates.
     */
    public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      DuplicateFileResp parsedMessage = null;
      try {
        parsedMessage = (DuplicateFileResp)DuplicateFileResp.PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (DuplicateFileResp)e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null)
          mergeFrom(parsedMessage); 
      } 
      return this;
    }

    public Builder mergeFrom(Message other) {
      // Another message type falls back to the superclass's field-by-field merge.
      if (other instanceof DuplicateFileResp)
        return mergeFrom((DuplicateFileResp)other); 
      super.mergeFrom(other);
      return this;
    }

    public Builder mergeFrom(DuplicateFileResp other) {
      // Merging the default instance changes nothing, so it returns early.
      if (other == DuplicateFileResp.getDefaultInstance())
        return this; 
      // An empty id in other counts as unset and leaves this builder's id alone.
      if (!other.getNewFileId().isEmpty()) {
        this.newFileId_ = other.newFileId_;
        onChanged();
      } 
      // Entries from other are added to this map, and other's value wins where a key appears in
      // both.
      internalGetMutableNewFileIds().mergeFrom(other.internalGetNewFileIds());
      mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
      return (Builder)super.mergeUnknownFields(unknownFields);
    }

    public Builder putAllNewFileIds(Map<String, String> values) {
      internalGetMutableNewFileIds().getMutableMap().putAll(values);
      return this;
    }

    /**
     * Both key and value must be non-null; a key already present gets the new value.
     */
    public Builder putNewFileIds(String key, String value) {
      if (key != null) {
        if (value != null) {
          internalGetMutableNewFileIds().getMutableMap().put(key, value);
          return this;
        } 
        throw new NullPointerException();
      } 
      throw new NullPointerException();
    }

    /**
     * Removing a key that is absent leaves the map unchanged.
     */
    public Builder removeNewFileIds(String key) {
      if (key != null) {
        internalGetMutableNewFileIds().getMutableMap().remove(key);
        return this;
      } 
      throw new NullPointerException();
    }

    public Builder setField(Descriptors.FieldDescriptor field, Object value) {
      return (Builder)super.setField(field, value);
    }

    public Builder setNewFileId(String value) {
      if (value != null) {
        this.newFileId_ = value;
        onChanged();
        return this;
      } 
      throw new NullPointerException();
    }

    public Builder setNewFileIdBytes(ByteString value) {
      if (value != null) {
        // Rejects bytes that are not valid UTF-8 before storing them, so getNewFileId can decode
        // them later.
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.newFileId_ = value;
        onChanged();
        return this;
      } 
      throw new NullPointerException();
    }

    public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
      return (Builder)super.setRepeatedField(field, index, value);
    }

    public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
      return (Builder)super.setUnknownFieldsProto3(unknownFields);
    }

    private Builder() {
      maybeForceBuilderInitialization();
    }

    /**
     * Used by newBuilderForType(parent), so changes are reported to the enclosing builder through
     * onChanged.
     */
    private Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
  }

  /**
   * Holds the prototype map entry, with string key and string value each defaulting to "", that
   * parsing, sizing and writing field 3 all use; as a nested class it is initialized only on first
   * use.
   */
  private static final class DefaultEntryHolder {
    static final MapEntry<String, String> defaultEntry = MapEntry.newDefaultInstance(DownloadFileProto.internal_static_im_file_DuplicateFileResp_NewFileIdsEntry_descriptor, 
        WireFormat.FieldType.STRING, "", 
        WireFormat.FieldType.STRING, "");
  }
}
