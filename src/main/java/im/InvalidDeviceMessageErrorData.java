/*
 * Holds a protobuf message with one repeated field, number 1, of DeviceMessage entries, plus any
 * unknown fields, and a Builder that edits them. Static parseFrom overloads and PARSER all end in
 * the stream constructor, which collects entries into a list and then freezes it as unmodifiable,
 * so a built message never changes. writeTo and getSerializedSize walk the same list in the same
 * order, and both results (size and hash) are cached in inherited memo fields. The Builder stores
 * entries either in a plain list or, once nested builders are asked for, in a
 * RepeatedFieldBuilderV3, and each accessor first checks which store is live. Descriptor and field
 * accessor table come from CacheData.
 */
package im;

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
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InvalidDeviceMessageErrorData
  extends GeneratedMessageV3
  implements InvalidDeviceMessageErrorDataOrBuilder
{
  /**
   * On the wire this field's tag is (1 << 3) | 2 = 10, with wire type 2 meaning length-delimited,
   * which is the value the stream constructor matches.
   */
  public static final int INVALID_DEVICE_MESSAGES_FIELD_NUMBER = 1;
  private static final long serialVersionUID = 0L;
  /**
   * Empty instance returned by getDefaultInstance; toBuilder and Builder.mergeFrom compare against
   * it by identity to skip work.
   */
  private static final InvalidDeviceMessageErrorData DEFAULT_INSTANCE = new InvalidDeviceMessageErrorData();
  /**
   * Every parse path, static or through the Builder, ends here, so the stream constructor below is
   * the single place where bytes become a message.
   */
  private static final Parser<InvalidDeviceMessageErrorData> PARSER = new AbstractParser<InvalidDeviceMessageErrorData>()
  {
    public InvalidDeviceMessageErrorData parsePartialFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
      throws InvalidProtocolBufferException
    {
      return new InvalidDeviceMessageErrorData(paramCodedInputStream, paramExtensionRegistryLite);
    }
  };
  /**
   * Tri-state cache for isInitialized: -1 not yet computed, 1 true, 0 false; only 1 is ever stored
   * by this class.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * Always non-null and never mutated after construction; it may be the same list object a Builder
   * holds, which is why the Builder copies before editing.
   */
  private List<DeviceMessage> invalidDeviceMessages_;
  
  /**
   * Leaves the list unset; buildPartial assigns it immediately after calling this.
   */
  private InvalidDeviceMessageErrorData(GeneratedMessageV3.Builder<?> paramBuilder)
  {
    super(paramBuilder);
  }
  
  /**
   * Starting from emptyList means getters never see null even when no field 1 appears in the
   * input.
   */
  private InvalidDeviceMessageErrorData()
  {
    this.invalidDeviceMessages_ = Collections.emptyList();
  }
  
  /**
   * Reads tag after tag until readTag returns 0 at end of input, or until parseUnknownFieldProto3
   * returns false, for example on an end-group tag.
   */
  private InvalidDeviceMessageErrorData(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    this();
    // Calling getClass on a null registry throws NullPointerException before any bytes are
    // consumed.
    paramExtensionRegistryLite.getClass();
    UnknownFieldSet.Builder localBuilder = UnknownFieldSet.newBuilder();
    boolean done = false;
    // Bit 0 records whether the list was replaced by a fresh ArrayList during this parse, so the
    // finally block wraps only a list this constructor created.
    int mutableBitField0 = 0;
    try
    {
      while (!done)
      {
        int tag = paramCodedInputStream.readTag();
        if (tag != 0)
        {
          // field 1, length-delimited
          if (tag == 10)
          {
            // The first field-1 entry swaps the immutable emptyList for an ArrayList; later
            // entries append to it, so input with three tag-10 records yields one list of three in
            // input order.
            if ((mutableBitField0 & 0x1) != 1)
            {
              this.invalidDeviceMessages_ = new ArrayList<>();
              mutableBitField0 |= 0x1;
            }
            this.invalidDeviceMessages_.add(paramCodedInputStream.readMessage(DeviceMessage.parser(), paramExtensionRegistryLite));
            continue;
          }
          // Any other tag is kept in the unknown-field set, so it is written back out unchanged by
          // writeTo.
          if (parseUnknownFieldProto3(paramCodedInputStream, localBuilder, paramExtensionRegistryLite, tag)) {
            continue;
          }
        }
        // Reached on tag 0 or when the unknown-field parser declines the tag; either way parsing
        // stops.
        done = true;
      }
    }
    catch (InvalidProtocolBufferException localInvalidProtocolBufferException)
    {
      // Attaching the partly filled message lets Builder.mergeFrom keep the entries read before
      // the error.
      throw localInvalidProtocolBufferException.setUnfinishedMessage(this);
    }
    catch (IOException localIOException)
    {
      // Plain I/O failures are rewrapped so callers see a single exception type, again carrying
      // the partial message.
      throw new InvalidProtocolBufferException(localIOException).setUnfinishedMessage(this);
    }
    finally
    {
      // Runs on success and failure alike, so even a partial message has an unmodifiable list and
      // its unknown fields set.
      if ((mutableBitField0 & 0x1) == 1) {
        this.invalidDeviceMessages_ = Collections.unmodifiableList(this.invalidDeviceMessages_);
      }
      this.unknownFields = localBuilder.build();
      makeExtensionsImmutable();
    }
  }
  
  public static InvalidDeviceMessageErrorData getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }
  
  public static final Descriptors.Descriptor getDescriptor()
  {
    return CacheData.internal_static_im_InvalidDeviceMessageErrorData_descriptor;
  }
  
  public static Builder newBuilder()
  {
    // Because DEFAULT_INSTANCE hits the identity check in toBuilder, this returns a fresh empty
    // Builder without a merge.
    return DEFAULT_INSTANCE.toBuilder();
  }
  
  public static Builder newBuilder(InvalidDeviceMessageErrorData paramInvalidDeviceMessageErrorData)
  {
    // Starts empty and appends the given message's entries and unknown fields through
    // Builder.mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(paramInvalidDeviceMessageErrorData);
  }
  
  public static InvalidDeviceMessageErrorData parseDelimitedFrom(InputStream paramInputStream)
    throws IOException
  {
    // Reads a varint length prefix first and then exactly that many bytes, so several messages can
    // follow each other on one stream.
    return (InvalidDeviceMessageErrorData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, paramInputStream);
  }
  
  public static InvalidDeviceMessageErrorData parseDelimitedFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return (InvalidDeviceMessageErrorData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, paramInputStream, paramExtensionRegistryLite);
  }
  
  public static InvalidDeviceMessageErrorData parseFrom(ByteBuffer paramByteBuffer)
    throws InvalidProtocolBufferException
  {
    return (InvalidDeviceMessageErrorData)PARSER.parseFrom(paramByteBuffer);
  }
  
  public static InvalidDeviceMessageErrorData parseFrom(ByteBuffer paramByteBuffer, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    return (InvalidDeviceMessageErrorData)PARSER.parseFrom(paramByteBuffer, paramExtensionRegistryLite);
  }
  
  public static InvalidDeviceMessageErrorData parseFrom(ByteString paramByteString)
    throws InvalidProtocolBufferException
  {
    return (InvalidDeviceMessageErrorData)PARSER.parseFrom(paramByteString);
  }
  
  public static InvalidDeviceMessageErrorData parseFrom(ByteString paramByteString, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    return (InvalidDeviceMessageErrorData)PARSER.parseFrom(paramByteString, paramExtensionRegistryLite);
  }
  
  public static InvalidDeviceMessageErrorData parseFrom(byte[] paramArrayOfByte)
    throws InvalidProtocolBufferException
  {
    return (InvalidDeviceMessageErrorData)PARSER.parseFrom(paramArrayOfByte);
  }
  
  public static InvalidDeviceMessageErrorData parseFrom(byte[] paramArrayOfByte, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    return (InvalidDeviceMessageErrorData)PARSER.parseFrom(paramArrayOfByte, paramExtensionRegistryLite);
  }
  
  public static InvalidDeviceMessageErrorData parseFrom(InputStream paramInputStream)
    throws IOException
  {
    return (InvalidDeviceMessageErrorData)GeneratedMessageV3.parseWithIOException(PARSER, paramInputStream);
  }
  
  public static InvalidDeviceMessageErrorData parseFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return (InvalidDeviceMessageErrorData)GeneratedMessageV3.parseWithIOException(PARSER, paramInputStream, paramExtensionRegistryLite);
  }
  
  public static InvalidDeviceMessageErrorData parseFrom(CodedInputStream paramCodedInputStream)
    throws IOException
  {
    return (InvalidDeviceMessageErrorData)GeneratedMessageV3.parseWithIOException(PARSER, paramCodedInputStream);
  }
  
  public static InvalidDeviceMessageErrorData parseFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return (InvalidDeviceMessageErrorData)GeneratedMessageV3.parseWithIOException(PARSER, paramCodedInputStream, paramExtensionRegistryLite);
  }
  
  public static Parser<InvalidDeviceMessageErrorData> parser()
  {
    return PARSER;
  }
  
  /**
   * Two messages are equal when their entry lists are equal element by element in order and their
   * unknown fields are equal.
   */
  public boolean equals(Object paramObject)
  {
    if (paramObject == this) {
      return true;
    }
    if (!(paramObject instanceof InvalidDeviceMessageErrorData)) {
      // Objects of other types fall back to the inherited comparison rather than returning false
      // directly.
      return super.equals(paramObject);
    }
    paramObject = (InvalidDeviceMessageErrorData)paramObject;
    if ((getInvalidDeviceMessagesList().equals(((InvalidDeviceMessageErrorData)paramObject).getInvalidDeviceMessagesList())) && (this.unknownFields.equals(((InvalidDeviceMessageErrorData)paramObject).unknownFields))) {
      return true;
    }
    return false;
  }
  
  public InvalidDeviceMessageErrorData getDefaultInstanceForType()
  {
    return DEFAULT_INSTANCE;
  }
  
  public DeviceMessage getInvalidDeviceMessages(int paramInt)
  {
    // Index outside 0 to count minus one throws from List.get.
    return (DeviceMessage)this.invalidDeviceMessages_.get(paramInt);
  }
  
  public int getInvalidDeviceMessagesCount()
  {
    return this.invalidDeviceMessages_.size();
  }
  
  public List<DeviceMessage> getInvalidDeviceMessagesList()
  {
    // Returns the internal list itself; it is unmodifiable, so callers cannot change the message
    // through it.
    return this.invalidDeviceMessages_;
  }
  
  public DeviceMessageOrBuilder getInvalidDeviceMessagesOrBuilder(int paramInt)
  {
    return (DeviceMessageOrBuilder)this.invalidDeviceMessages_.get(paramInt);
  }
  
  public List<? extends DeviceMessageOrBuilder> getInvalidDeviceMessagesOrBuilderList()
  {
    return this.invalidDeviceMessages_;
  }
  
  public Parser<InvalidDeviceMessageErrorData> getParserForType()
  {
    return PARSER;
  }
  
  /**
   * memoizedSize of -1 means not yet computed; caching holds because the fields are fixed after
   * construction.
   */
  public int getSerializedSize()
  {
    int j = this.memoizedSize;
    if (j != -1) {
      return j;
    }
    int i = 0;
    for (int k = 0; k < this.invalidDeviceMessages_.size(); k++) {
      // Each entry costs its tag byte, a varint of its length and its body; an entry of 5 bytes
      // adds 1 + 1 + 5 = 7.
      i += CodedOutputStream.computeMessageSize(1, this.invalidDeviceMessages_.get(k));
    }
    i += this.unknownFields.getSerializedSize();
    this.memoizedSize = i;
    return i;
  }
  
  public final UnknownFieldSet getUnknownFields()
  {
    return this.unknownFields;
  }
  
  public int hashCode()
  {
    // A cached value of 0 means not computed, so a hash that happens to come out as 0 is
    // recomputed on every call.
    int j = this.memoizedHashCode;
    if (j != 0) {
      return j;
    }
    // The descriptor's hash seeds the value; the field number and list hash are mixed in only when
    // the list is non-empty, so an empty list adds nothing.
    int i = 779 + getDescriptor().hashCode();
    int k = i;
    if (getInvalidDeviceMessagesCount() > 0) {
      k = (i * 37 + 1) * 53 + getInvalidDeviceMessagesList().hashCode();
    }
    // Unknown fields are mixed in last, so messages that differ only in unknown data usually hash
    // differently, matching equals.
    i = k * 29 + this.unknownFields.hashCode();
    this.memoizedHashCode = i;
    return i;
  }
  
  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
  {
    return CacheData.internal_static_im_InvalidDeviceMessageErrorData_fieldAccessorTable.ensureFieldAccessorsInitialized(InvalidDeviceMessageErrorData.class, Builder.class);
  }
  
  /**
   * With no required fields, the first call stores 1 and returns true; the 0 branch is never taken
   * by this class.
   */
  public final boolean isInitialized()
  {
    byte b = this.memoizedIsInitialized;
    if (b == 1) {
      return true;
    }
    if (b == 0) {
      return false;
    }
    this.memoizedIsInitialized = 1;
    return true;
  }
  
  public Builder newBuilderForType()
  {
    return newBuilder();
  }
  
  protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent paramBuilderParent)
  {
    return new Builder(paramBuilderParent);
  }
  
  public Builder toBuilder()
  {
    // The default instance has nothing to merge, so a new empty Builder is enough.
    if (this == DEFAULT_INSTANCE) {
      return new Builder();
    }
    return new Builder().mergeFrom(this);
  }
  
  /**
   * Writes each entry as field 1 in list order, then the unknown fields; this must stay in step
   * with getSerializedSize, which counts the same parts.
   */
  public void writeTo(CodedOutputStream paramCodedOutputStream)
    throws IOException
  {
    for (int i = 0;; i++)
    {
      if (i >= this.invalidDeviceMessages_.size())
      {
        this.unknownFields.writeTo(paramCodedOutputStream);
        return;
      }
      paramCodedOutputStream.writeMessage(1, this.invalidDeviceMessages_.get(i));
    }
  }
  
  public static final class Builder
    extends GeneratedMessageV3.Builder<Builder>
    implements InvalidDeviceMessageErrorDataOrBuilder
  {
    /**
     * Bit 0 set means invalidDeviceMessages_ is a private ArrayList this Builder may mutate; clear
     * means it may be shared with a built message or another message and must be copied first.
     */
    private int bitField0_;
    /**
     * Once non-null, this holds the entries and invalidDeviceMessages_ is null; every accessor
     * branches on which of the two is live.
     */
    private RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> invalidDeviceMessagesBuilder_;
    private List<DeviceMessage> invalidDeviceMessages_ = Collections.emptyList();
    
    private Builder()
    {
      maybeForceBuilderInitialization();
    }
    
    private Builder(GeneratedMessageV3.BuilderParent paramBuilderParent)
    {
      super(paramBuilderParent);
      maybeForceBuilderInitialization();
    }
    
    /**
     * Copy-on-write: the first edit after building or adopting another message's list copies it,
     * so that message's list is never changed underneath it.
     */
    private void ensureInvalidDeviceMessagesIsMutable()
    {
      if ((this.bitField0_ & 0x1) != 1)
      {
        this.invalidDeviceMessages_ = new ArrayList<>(this.invalidDeviceMessages_);
        this.bitField0_ |= 0x1;
      }
    }
    
    public static final Descriptors.Descriptor getDescriptor()
    {
      return CacheData.internal_static_im_InvalidDeviceMessageErrorData_descriptor;
    }
    
    /**
     * Created on first need from the current list, telling it whether this Builder owns that list;
     * from then on the Builder stays in nested-builder mode until clear or a merge replaces it.
     */
    private RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> getInvalidDeviceMessagesFieldBuilder()
    {
      if (this.invalidDeviceMessagesBuilder_ == null)
      {
        RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = new RepeatedFieldBuilderV3<>(this.invalidDeviceMessages_, (this.bitField0_ & 0x1) == 1, getParentForChildren(), isClean());
        this.invalidDeviceMessagesBuilder_ = localRepeatedFieldBuilderV3;
        // Nulling the plain list ensures only one store is live, so no later call reads stale
        // entries.
        this.invalidDeviceMessages_ = null;
      }
      return this.invalidDeviceMessagesBuilder_;
    }
    
    private void maybeForceBuilderInitialization()
    {
      // When this global flag is set, the Builder starts in nested-builder mode at once.
      if (GeneratedMessageV3.alwaysUseFieldBuilders) {
        getInvalidDeviceMessagesFieldBuilder();
      }
    }
    
    public Builder addAllInvalidDeviceMessages(Iterable<? extends DeviceMessage> paramIterable)
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null)
      {
        ensureInvalidDeviceMessagesIsMutable();
        // Appends in iteration order after making the list private to this Builder.
        AbstractMessageLite.Builder.addAll(paramIterable, this.invalidDeviceMessages_);
        onChanged();
        return this;
      }
      localRepeatedFieldBuilderV3.addAllMessages(paramIterable);
      return this;
    }
    
    public Builder addInvalidDeviceMessages(int paramInt, DeviceMessage paramDeviceMessage)
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null)
      {
        // Null is rejected before the list is copied, so a failed call leaves the Builder
        // unchanged.
        paramDeviceMessage.getClass();
        ensureInvalidDeviceMessagesIsMutable();
        this.invalidDeviceMessages_.add(paramInt, paramDeviceMessage);
        onChanged();
        return this;
      }
      localRepeatedFieldBuilderV3.addMessage(paramInt, paramDeviceMessage);
      return this;
    }
    
    public Builder addInvalidDeviceMessages(int paramInt, DeviceMessage.Builder paramBuilder)
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null)
      {
        ensureInvalidDeviceMessagesIsMutable();
        // The nested builder is built now; later edits to it do not affect the stored entry.
        this.invalidDeviceMessages_.add(paramInt, paramBuilder.build());
        onChanged();
        return this;
      }
      localRepeatedFieldBuilderV3.addMessage(paramInt, paramBuilder.build());
      return this;
    }
    
    public Builder addInvalidDeviceMessages(DeviceMessage paramDeviceMessage)
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null)
      {
        paramDeviceMessage.getClass();
        ensureInvalidDeviceMessagesIsMutable();
        this.invalidDeviceMessages_.add(paramDeviceMessage);
        onChanged();
        return this;
      }
      localRepeatedFieldBuilderV3.addMessage(paramDeviceMessage);
      return this;
    }
    
    public Builder addInvalidDeviceMessages(DeviceMessage.Builder paramBuilder)
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null)
      {
        ensureInvalidDeviceMessagesIsMutable();
        this.invalidDeviceMessages_.add(paramBuilder.build());
        onChanged();
        return this;
      }
      localRepeatedFieldBuilderV3.addMessage(paramBuilder.build());
      return this;
    }
    
    /**
     * Switches to nested-builder mode and appends a default entry whose returned builder stays
     * live, so its later edits appear in the next build.
     */
    public DeviceMessage.Builder addInvalidDeviceMessagesBuilder()
    {
      return (DeviceMessage.Builder)getInvalidDeviceMessagesFieldBuilder().addBuilder(DeviceMessage.getDefaultInstance());
    }
    
    public DeviceMessage.Builder addInvalidDeviceMessagesBuilder(int paramInt)
    {
      return (DeviceMessage.Builder)getInvalidDeviceMessagesFieldBuilder().addBuilder(paramInt, DeviceMessage.getDefaultInstance());
    }
    
    public Builder addRepeatedField(Descriptors.FieldDescriptor paramFieldDescriptor, Object paramObject)
    {
      return (Builder)super.addRepeatedField(paramFieldDescriptor, paramObject);
    }
    
    /**
     * The exception branch is not reached here, since the message's isInitialized always returns
     * true.
     */
    public InvalidDeviceMessageErrorData build()
    {
      InvalidDeviceMessageErrorData localInvalidDeviceMessageErrorData = buildPartial();
      if (localInvalidDeviceMessageErrorData.isInitialized()) {
        return localInvalidDeviceMessageErrorData;
      }
      throw AbstractMessage.Builder.newUninitializedMessageException(localInvalidDeviceMessageErrorData);
    }
    
    /**
     * In list mode the list is frozen and handed to the message, and the ownership bit is cleared;
     * the Builder and message then share it until the next edit copies it.
     */
    public InvalidDeviceMessageErrorData buildPartial()
    {
      InvalidDeviceMessageErrorData localInvalidDeviceMessageErrorData = new InvalidDeviceMessageErrorData(this);
      int i = this.bitField0_;
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null)
      {
        if ((i & 0x1) == 1)
        {
          this.invalidDeviceMessages_ = Collections.unmodifiableList(this.invalidDeviceMessages_);
          this.bitField0_ &= 0xFFFFFFFE;
        }
        localInvalidDeviceMessageErrorData.invalidDeviceMessages_ = this.invalidDeviceMessages_;
      }
      else
      {
        // In nested-builder mode the field builder produces the list, building any live nested
        // builders.
        localInvalidDeviceMessageErrorData.invalidDeviceMessages_ = localRepeatedFieldBuilderV3.build();
      }
      onBuilt();
      return localInvalidDeviceMessageErrorData;
    }
    
    public Builder clear()
    {
      // Resets inherited state, including unknown fields, before the field itself.
      super.clear();
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null)
      {
        // Dropping back to emptyList with the bit clear means the next add allocates a new
        // ArrayList.
        this.invalidDeviceMessages_ = Collections.emptyList();
        this.bitField0_ &= 0xFFFFFFFE;
        return this;
      }
      // In nested-builder mode the mode is kept and only its entries are emptied.
      localRepeatedFieldBuilderV3.clear();
      return this;
    }
    
    public Builder clearField(Descriptors.FieldDescriptor paramFieldDescriptor)
    {
      return (Builder)super.clearField(paramFieldDescriptor);
    }
    
    public Builder clearInvalidDeviceMessages()
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null)
      {
        // Same reset as clear, but also signals onChanged so a parent builder sees the change.
        this.invalidDeviceMessages_ = Collections.emptyList();
        this.bitField0_ &= 0xFFFFFFFE;
        onChanged();
        return this;
      }
      localRepeatedFieldBuilderV3.clear();
      return this;
    }
    
    public Builder clearOneof(Descriptors.OneofDescriptor paramOneofDescriptor)
    {
      return (Builder)super.clearOneof(paramOneofDescriptor);
    }
    
    public Builder clone()
    {
      return (Builder)super.clone();
    }
    
    public InvalidDeviceMessageErrorData getDefaultInstanceForType()
    {
      return InvalidDeviceMessageErrorData.getDefaultInstance();
    }
    
    public Descriptors.Descriptor getDescriptorForType()
    {
      return CacheData.internal_static_im_InvalidDeviceMessageErrorData_descriptor;
    }
    
    public DeviceMessage getInvalidDeviceMessages(int paramInt)
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null) {
        return (DeviceMessage)this.invalidDeviceMessages_.get(paramInt);
      }
      return (DeviceMessage)localRepeatedFieldBuilderV3.getMessage(paramInt);
    }
    
    public DeviceMessage.Builder getInvalidDeviceMessagesBuilder(int paramInt)
    {
      return (DeviceMessage.Builder)getInvalidDeviceMessagesFieldBuilder().getBuilder(paramInt);
    }
    
    public List<DeviceMessage.Builder> getInvalidDeviceMessagesBuilderList()
    {
      return getInvalidDeviceMessagesFieldBuilder().getBuilderList();
    }
    
    public int getInvalidDeviceMessagesCount()
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null) {
        return this.invalidDeviceMessages_.size();
      }
      return localRepeatedFieldBuilderV3.getCount();
    }
    
    public List<DeviceMessage> getInvalidDeviceMessagesList()
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null) {
        // Wrapped so callers cannot bypass the copy-on-write step and change notification.
        return Collections.unmodifiableList(this.invalidDeviceMessages_);
      }
      return localRepeatedFieldBuilderV3.getMessageList();
    }
    
    public DeviceMessageOrBuilder getInvalidDeviceMessagesOrBuilder(int paramInt)
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null) {
        return (DeviceMessageOrBuilder)this.invalidDeviceMessages_.get(paramInt);
      }
      return (DeviceMessageOrBuilder)localRepeatedFieldBuilderV3.getMessageOrBuilder(paramInt);
    }
    
    public List<? extends DeviceMessageOrBuilder> getInvalidDeviceMessagesOrBuilderList()
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 != null) {
        return localRepeatedFieldBuilderV3.getMessageOrBuilderList();
      }
      return Collections.unmodifiableList(this.invalidDeviceMessages_);
    }
    
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
    {
      return CacheData.internal_static_im_InvalidDeviceMessageErrorData_fieldAccessorTable.ensureFieldAccessorsInitialized(InvalidDeviceMessageErrorData.class, Builder.class);
    }
    
    public final boolean isInitialized()
    {
      return true;
    }
    
    public Builder mergeFrom(com.google.protobuf.Message paramMessage)
    {
      if ((paramMessage instanceof InvalidDeviceMessageErrorData)) {
        return mergeFrom((InvalidDeviceMessageErrorData)paramMessage);
      }
      super.mergeFrom(paramMessage);
      return this;
    }
    
    /**
     * Parses into a temporary message and merges it in the finally block, so entries read before a
     * parse error are still added before the error is rethrown.
     */
    public Builder mergeFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
      throws IOException
    {
      InvalidDeviceMessageErrorData localInvalidDeviceMessageErrorData1 = null;
      try
      {
        localInvalidDeviceMessageErrorData1 = (InvalidDeviceMessageErrorData)InvalidDeviceMessageErrorData.PARSER.parsePartialFrom(paramCodedInputStream, paramExtensionRegistryLite);
      }
      catch (InvalidProtocolBufferException localInvalidProtocolBufferException)
      {
        localInvalidDeviceMessageErrorData1 = (InvalidDeviceMessageErrorData)localInvalidProtocolBufferException.getUnfinishedMessage();
        // Rethrows the underlying IOException when the parse error wrapped one, otherwise the
        // parse error itself.
        throw localInvalidProtocolBufferException.unwrapIOException();
      }
      finally
      {
        if (localInvalidDeviceMessageErrorData1 != null) {
          mergeFrom(localInvalidDeviceMessageErrorData1);
        }
      }
      return this;
    }
    
    public Builder mergeFrom(InvalidDeviceMessageErrorData paramInvalidDeviceMessageErrorData)
    {
      // Merging the default instance adds nothing, so it returns early without signalling a
      // change.
      if (paramInvalidDeviceMessageErrorData == InvalidDeviceMessageErrorData.getDefaultInstance()) {
        return this;
      }
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localObject1 = this.invalidDeviceMessagesBuilder_;
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localObject2;
      if (localObject1 == null)
      {
        if (!paramInvalidDeviceMessageErrorData.invalidDeviceMessages_.isEmpty())
        {
          // When this Builder has no entries, it adopts the other message's list without copying
          // and clears the ownership bit; a later edit then copies it.
          if (this.invalidDeviceMessages_.isEmpty())
          {
            this.invalidDeviceMessages_ = paramInvalidDeviceMessageErrorData.invalidDeviceMessages_;
            this.bitField0_ &= 0xFFFFFFFE;
          }
          else
          {
            ensureInvalidDeviceMessagesIsMutable();
            // Otherwise the other entries are appended after the existing ones; merging a message
            // with two entries into a Builder with three gives five, in that order.
            this.invalidDeviceMessages_.addAll(paramInvalidDeviceMessageErrorData.invalidDeviceMessages_);
          }
          onChanged();
        }
      }
      else if (!paramInvalidDeviceMessageErrorData.invalidDeviceMessages_.isEmpty()) {
        // A non-empty field builder appends; an empty one is discarded and the Builder returns to
        // list mode holding the other message's list.
        if (!localObject1.isEmpty())
        {
          localObject1.addAllMessages(paramInvalidDeviceMessageErrorData.invalidDeviceMessages_);
        }
        else
        {
          this.invalidDeviceMessagesBuilder_.dispose();
          localObject1 = null;
          this.invalidDeviceMessagesBuilder_ = null;
          this.invalidDeviceMessages_ = paramInvalidDeviceMessageErrorData.invalidDeviceMessages_;
          this.bitField0_ &= 0xFFFFFFFE;
          localObject2 = localObject1;
          // Nested-builder mode is re-entered at once only when the global flag demands it.
          if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            localObject2 = getInvalidDeviceMessagesFieldBuilder();
          }
          this.invalidDeviceMessagesBuilder_ = localObject2;
        }
      }
      // Unknown fields from the other message are merged in after the entries.
      mergeUnknownFields(paramInvalidDeviceMessageErrorData.unknownFields);
      onChanged();
      return this;
    }
    
    public final Builder mergeUnknownFields(UnknownFieldSet paramUnknownFieldSet)
    {
      return (Builder)super.mergeUnknownFields(paramUnknownFieldSet);
    }
    
    public Builder removeInvalidDeviceMessages(int paramInt)
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null)
      {
        // The list is made private before removal; an index outside the list throws
        // IndexOutOfBoundsException.
        ensureInvalidDeviceMessagesIsMutable();
        this.invalidDeviceMessages_.remove(paramInt);
        onChanged();
        return this;
      }
      localRepeatedFieldBuilderV3.remove(paramInt);
      return this;
    }
    
    public Builder setField(Descriptors.FieldDescriptor paramFieldDescriptor, Object paramObject)
    {
      return (Builder)super.setField(paramFieldDescriptor, paramObject);
    }
    
    public Builder setInvalidDeviceMessages(int paramInt, DeviceMessage paramDeviceMessage)
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null)
      {
        paramDeviceMessage.getClass();
        ensureInvalidDeviceMessagesIsMutable();
        // Replaces the entry at an existing index; the list does not grow, so an index equal to
        // the size throws.
        this.invalidDeviceMessages_.set(paramInt, paramDeviceMessage);
        onChanged();
        return this;
      }
      localRepeatedFieldBuilderV3.setMessage(paramInt, paramDeviceMessage);
      return this;
    }
    
    public Builder setInvalidDeviceMessages(int paramInt, DeviceMessage.Builder paramBuilder)
    {
      RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> localRepeatedFieldBuilderV3 = this.invalidDeviceMessagesBuilder_;
      if (localRepeatedFieldBuilderV3 == null)
      {
        ensureInvalidDeviceMessagesIsMutable();
        // The given builder is built at call time, like the add variant.
        this.invalidDeviceMessages_.set(paramInt, paramBuilder.build());
        onChanged();
        return this;
      }
      localRepeatedFieldBuilderV3.setMessage(paramInt, paramBuilder.build());
      return this;
    }
    
    public Builder setRepeatedField(Descriptors.FieldDescriptor paramFieldDescriptor, int paramInt, Object paramObject)
    {
      return (Builder)super.setRepeatedField(paramFieldDescriptor, paramInt, paramObject);
    }
    
    public final Builder setUnknownFields(UnknownFieldSet paramUnknownFieldSet)
    {
      // Replaces the unknown fields wholesale rather than merging them.
      return (Builder)super.setUnknownFieldsProto3(paramUnknownFieldSet);
    }
  }
}
