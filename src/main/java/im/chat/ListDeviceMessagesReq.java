/*
 * Defines a protobuf message that carries a single int64 field, offset, as field 1, together with
 * a mutable Builder. Bytes come in through the static parseFrom overloads, which all go to PARSER
 * and then to the private stream constructor. Messages go out through writeTo, which must emit
 * exactly the bytes that getSerializedSize counts. A zero offset is the proto3 default and is
 * never written, so after a round trip it reads as absent. Size and hash are computed once and
 * cached on the immutable message, and unrecognized fields are kept and written back unchanged.
 */
package im.chat;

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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ListDeviceMessagesReq
  extends GeneratedMessageV3
  implements ListDeviceMessagesReqOrBuilder
{
  /**
   * Field 1 comes off the wire under tag 8, which is (1 << 3) | 0: the field number shifted left
   * by three, plus varint wire type 0.
   */
  public static final int OFFSET_FIELD_NUMBER = 1;
  private static final long serialVersionUID = 0L;
  /**
   * Shared empty message with offset 0; newBuilder, toBuilder and Builder.mergeFrom compare
   * against it by identity.
   */
  private static final ListDeviceMessagesReq DEFAULT_INSTANCE = new ListDeviceMessagesReq();
  /**
   * Every static parse method goes through this parser, which hands the work to the stream
   * constructor below.
   */
  private static final Parser<ListDeviceMessagesReq> PARSER = new AbstractParser<ListDeviceMessagesReq>()
  {
    public ListDeviceMessagesReq parsePartialFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
      throws InvalidProtocolBufferException
    {
      return new ListDeviceMessagesReq(paramCodedInputStream, paramExtensionRegistryLite);
    }
  };
  /**
   * Caches the isInitialized result: -1 means not yet checked and 1 means true.
   */
  private byte memoizedIsInitialized = -1;
  private long offset_;
  
  private ListDeviceMessagesReq(GeneratedMessageV3.Builder<?> paramBuilder)
  {
    super(paramBuilder);
  }
  
  private ListDeviceMessagesReq()
  {
    this.offset_ = 0L;
  }
  
  /**
   * Reads tags until the input ends and keeps the last offset seen, so a repeated tag 8 overwrites
   * the earlier one; every other field is collected into unknownFields.
   */
  private ListDeviceMessagesReq(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    this();
    // An explicit registry is required here even though this message declares no extensions.
    if (paramExtensionRegistryLite == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder localBuilder = UnknownFieldSet.newBuilder();
    boolean done = false;
    try
    {
      while (!done)
      {
        int tag = paramCodedInputStream.readTag();
        // Tag 0 means the input is exhausted.
        if (tag == 0) {
          done = true;
        } else if (tag == 8) {
          this.offset_ = paramCodedInputStream.readInt64();
        } else if (!parseUnknownFieldProto3(paramCodedInputStream, localBuilder, paramExtensionRegistryLite, tag)) {
          done = true;
        }
      }
    }
    catch (InvalidProtocolBufferException localInvalidProtocolBufferException)
    {
      // The partly filled message is attached to the exception so that Builder.mergeFrom can still
      // merge whatever was read before the error.
      throw localInvalidProtocolBufferException.setUnfinishedMessage(this);
    }
    catch (IOException localIOException)
    {
      throw new InvalidProtocolBufferException(localIOException).setUnfinishedMessage(this);
    }
    finally
    {
      // Runs on success and on failure alike, so even an unfinished message ends up with a
      // non-null, immutable set of unknown fields.
      this.unknownFields = localBuilder.build();
      makeExtensionsImmutable();
    }
  }
  
  public static ListDeviceMessagesReq getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }
  
  public static final Descriptors.Descriptor getDescriptor()
  {
    return ChatProto.internal_static_im_chat_ListDeviceMessagesReq_descriptor;
  }
  
  public static Builder newBuilder()
  {
    // Goes through toBuilder on the default instance, which returns a fresh Builder without any
    // merge.
    return DEFAULT_INSTANCE.toBuilder();
  }
  
  public static Builder newBuilder(ListDeviceMessagesReq paramListDeviceMessagesReq)
  {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(paramListDeviceMessagesReq);
  }
  
  /**
   * Expects a varint length prefix before the message bytes, so that several messages can share
   * one stream.
   */
  public static ListDeviceMessagesReq parseDelimitedFrom(InputStream paramInputStream)
    throws IOException
  {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, paramInputStream);
  }
  
  public static ListDeviceMessagesReq parseDelimitedFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, paramInputStream, paramExtensionRegistryLite);
  }
  
  public static ListDeviceMessagesReq parseFrom(ByteBuffer paramByteBuffer)
    throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(paramByteBuffer);
  }
  
  public static ListDeviceMessagesReq parseFrom(ByteBuffer paramByteBuffer, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(paramByteBuffer, paramExtensionRegistryLite);
  }
  
  public static ListDeviceMessagesReq parseFrom(ByteString paramByteString)
    throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(paramByteString);
  }
  
  public static ListDeviceMessagesReq parseFrom(ByteString paramByteString, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(paramByteString, paramExtensionRegistryLite);
  }
  
  public static ListDeviceMessagesReq parseFrom(CodedInputStream paramCodedInputStream)
    throws IOException
  {
    return GeneratedMessageV3.parseWithIOException(PARSER, paramCodedInputStream);
  }
  
  public static ListDeviceMessagesReq parseFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return GeneratedMessageV3.parseWithIOException(PARSER, paramCodedInputStream, paramExtensionRegistryLite);
  }
  
  public static ListDeviceMessagesReq parseFrom(InputStream paramInputStream)
    throws IOException
  {
    return GeneratedMessageV3.parseWithIOException(PARSER, paramInputStream);
  }
  
  public static ListDeviceMessagesReq parseFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return GeneratedMessageV3.parseWithIOException(PARSER, paramInputStream, paramExtensionRegistryLite);
  }
  
  public static ListDeviceMessagesReq parseFrom(byte[] paramArrayOfByte)
    throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(paramArrayOfByte);
  }
  
  public static ListDeviceMessagesReq parseFrom(byte[] paramArrayOfByte, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom(paramArrayOfByte, paramExtensionRegistryLite);
  }
  
  public static Parser<ListDeviceMessagesReq> parser()
  {
    return PARSER;
  }
  
  /**
   * Two requests are equal when both their offsets and their unknown fields match; an object of
   * any other type is passed to the superclass comparison.
   */
  public boolean equals(Object paramObject)
  {
    if (paramObject == this) {
      return true;
    }
    if (!(paramObject instanceof ListDeviceMessagesReq)) {
      return super.equals(paramObject);
    }
    ListDeviceMessagesReq localListDeviceMessagesReq = (ListDeviceMessagesReq)paramObject;
    return (getOffset() == localListDeviceMessagesReq.getOffset()) && (this.unknownFields.equals(localListDeviceMessagesReq.unknownFields));
  }
  
  public ListDeviceMessagesReq getDefaultInstanceForType()
  {
    return DEFAULT_INSTANCE;
  }
  
  public long getOffset()
  {
    return this.offset_;
  }
  
  public Parser<ListDeviceMessagesReq> getParserForType()
  {
    return PARSER;
  }
  
  /**
   * A memoizedSize of -1 means the size has not been computed yet. For example, offset 300 costs
   * one tag byte plus a two-byte varint, 3 bytes in all. A negative offset is sign-extended to a
   * ten-byte varint, 11 bytes in all. Offset 0 costs nothing, which leaves only the size of the
   * unknown fields.
   */
  public int getSerializedSize()
  {
    int j = this.memoizedSize;
    if (j != -1) {
      return j;
    }
    long l = this.offset_;
    int i = 0;
    if (l != 0L) {
      i = 0 + CodedOutputStream.computeInt64Size(1, this.offset_);
    }
    int k = i + this.unknownFields.getSerializedSize();
    this.memoizedSize = k;
    return k;
  }
  
  public final UnknownFieldSet getUnknownFields()
  {
    return this.unknownFields;
  }
  
  /**
   * A memoizedHashCode of 0 means the hash has not been computed. The hash folds in the
   * descriptor, field number 1 and Internal.hashLong(offset), which xors the high and low 32 bits,
   * and then the unknown fields. A hash that happens to come out as 0 is recomputed on every call.
   */
  public int hashCode()
  {
    int i = this.memoizedHashCode;
    if (i != 0) {
      return i;
    }
    int j = 53 * (37 * (779 + getDescriptor().hashCode()) + 1) + Internal.hashLong(getOffset());
    int k = 29 * j + this.unknownFields.hashCode();
    this.memoizedHashCode = k;
    return k;
  }
  
  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
  {
    return ChatProto.internal_static_im_chat_ListDeviceMessagesReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListDeviceMessagesReq.class, Builder.class);
  }
  
  /**
   * The message has no required fields, so this check only records 1 and returns true.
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
  
  /**
   * The default instance skips mergeFrom, because merging it would copy nothing.
   */
  public Builder toBuilder()
  {
    if (this == DEFAULT_INSTANCE) {
      return new Builder();
    }
    return new Builder().mergeFrom(this);
  }
  
  public void writeTo(CodedOutputStream paramCodedOutputStream)
    throws IOException
  {
    // The field is skipped when zero, matching getSerializedSize; changing one of these tests
    // without the other would make the declared size disagree with the bytes written.
    if (this.offset_ != 0L) {
      paramCodedOutputStream.writeInt64(1, this.offset_);
    }
    this.unknownFields.writeTo(paramCodedOutputStream);
  }
  
  /**
   * Mutable counterpart that holds its own offset_. buildPartial copies that value into a new
   * message, so later setter calls do not change messages that were already built.
   */
  public static final class Builder
    extends GeneratedMessageV3.Builder<Builder>
    implements ListDeviceMessagesReqOrBuilder
  {
    private long offset_;
    
    public static final Descriptors.Descriptor getDescriptor()
    {
      return ChatProto.internal_static_im_chat_ListDeviceMessagesReq_descriptor;
    }
    
    private void maybeForceBuilderInitialization()
    {
      // With no nested message fields there is nothing to create eagerly, so this body is empty.
      if (GeneratedMessageV3.alwaysUseFieldBuilders) {}
    }
    
    public Builder clearOffset()
    {
      this.offset_ = 0L;
      // onChanged tells a parent builder, if there is one, that this builder was modified.
      onChanged();
      return this;
    }
    
    public Descriptors.Descriptor getDescriptorForType()
    {
      return ChatProto.internal_static_im_chat_ListDeviceMessagesReq_descriptor;
    }
    
    public long getOffset()
    {
      return this.offset_;
    }
    
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
    {
      return ChatProto.internal_static_im_chat_ListDeviceMessagesReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListDeviceMessagesReq.class, Builder.class);
    }
    
    public final boolean isInitialized()
    {
      return true;
    }
    
    /**
     * Any long is accepted; a stored 0 cannot be told apart from an unset value once the message
     * is serialized.
     */
    public Builder setOffset(long paramLong)
    {
      this.offset_ = paramLong;
      onChanged();
      return this;
    }
    
    private Builder()
    {
      maybeForceBuilderInitialization();
    }
    
    public Builder addRepeatedField(Descriptors.FieldDescriptor paramFieldDescriptor, Object paramObject)
    {
      return super.addRepeatedField(paramFieldDescriptor, paramObject);
    }
    
    /**
     * Because isInitialized always returns true for this type, this method never throws the
     * uninitialized-message exception.
     */
    public ListDeviceMessagesReq build()
    {
      ListDeviceMessagesReq localListDeviceMessagesReq = buildPartial();
      if (!localListDeviceMessagesReq.isInitialized()) {
        throw AbstractMessage.Builder.newUninitializedMessageException(localListDeviceMessagesReq);
      }
      return localListDeviceMessagesReq;
    }
    
    public ListDeviceMessagesReq buildPartial()
    {
      // The builder constructor takes the unknown fields through the superclass, so only offset
      // has to be copied by hand here.
      ListDeviceMessagesReq localListDeviceMessagesReq = new ListDeviceMessagesReq(this);
      localListDeviceMessagesReq.offset_ = this.offset_;
      onBuilt();
      return localListDeviceMessagesReq;
    }
    
    public Builder clearField(Descriptors.FieldDescriptor paramFieldDescriptor)
    {
      return super.clearField(paramFieldDescriptor);
    }
    
    public ListDeviceMessagesReq getDefaultInstanceForType()
    {
      return ListDeviceMessagesReq.getDefaultInstance();
    }
    
    public Builder setField(Descriptors.FieldDescriptor paramFieldDescriptor, Object paramObject)
    {
      return super.setField(paramFieldDescriptor, paramObject);
    }
    
    public Builder setRepeatedField(Descriptors.FieldDescriptor paramFieldDescriptor, int paramInt, Object paramObject)
    {
      return super.setRepeatedField(paramFieldDescriptor, paramInt, paramObject);
    }
    
    public final Builder setUnknownFields(UnknownFieldSet paramUnknownFieldSet)
    {
      return super.setUnknownFieldsProto3(paramUnknownFieldSet);
    }
    
    private Builder(GeneratedMessageV3.BuilderParent paramBuilderParent)
    {
      super(paramBuilderParent);
      maybeForceBuilderInitialization();
    }
    
    public Builder clear()
    {
      super.clear();
      // Resets offset to 0 after the superclass has cleared the unknown fields.
      this.offset_ = 0L;
      return this;
    }
    
    public Builder clearOneof(Descriptors.OneofDescriptor paramOneofDescriptor)
    {
      return super.clearOneof(paramOneofDescriptor);
    }
    
    public Builder clone()
    {
      return super.clone();
    }
    
    /**
     * Uses the typed path for this message type; any other Message goes to the reflective merge in
     * the superclass.
     */
    public Builder mergeFrom(Message paramMessage)
    {
      if ((paramMessage instanceof ListDeviceMessagesReq)) {
        return mergeFrom((ListDeviceMessagesReq)paramMessage);
      }
      super.mergeFrom(paramMessage);
      return this;
    }
    
    public Builder mergeFrom(ListDeviceMessagesReq paramListDeviceMessagesReq)
    {
      // Merging the default instance changes nothing, so the method returns early without firing
      // onChanged.
      if (paramListDeviceMessagesReq == ListDeviceMessagesReq.getDefaultInstance()) {
        return this;
      }
      // Only a non-zero offset overwrites the builder's value. A builder holding 5 that merges a
      // message with offset 0 keeps 5, while merging offset 7 leaves 7.
      if (paramListDeviceMessagesReq.getOffset() != 0L) {
        setOffset(paramListDeviceMessagesReq.getOffset());
      }
      mergeUnknownFields(paramListDeviceMessagesReq.unknownFields);
      onChanged();
      return this;
    }
    
    public final Builder mergeUnknownFields(UnknownFieldSet paramUnknownFieldSet)
    {
      return super.mergeUnknownFields(paramUnknownFieldSet);
    }
    
    /**
     * Parses a complete message first and merges it in the finally block, so on success the merge
     * happens just before the method returns.
     */
    public Builder mergeFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
      throws IOException
    {
      ListDeviceMessagesReq localListDeviceMessagesReq = null;
      try
      {
        ListDeviceMessagesReq localListDeviceMessagesReq2 = ListDeviceMessagesReq.PARSER.parsePartialFrom(paramCodedInputStream, paramExtensionRegistryLite);
        localListDeviceMessagesReq = localListDeviceMessagesReq2;
        return this;
      }
      catch (InvalidProtocolBufferException localInvalidProtocolBufferException)
      {
        // On a parse error the partly read message is still merged, and then the underlying
        // IOException is rethrown if the error wrapped one.
        localListDeviceMessagesReq = (ListDeviceMessagesReq)localInvalidProtocolBufferException.getUnfinishedMessage();
        throw localInvalidProtocolBufferException.unwrapIOException();
      }
      finally
      {
        if (localListDeviceMessagesReq != null) {
          mergeFrom(localListDeviceMessagesReq);
        }
      }
    }
  }
}
