/*
 * Holds a protocol buffer message with a dialog id string (field 1), a repeated int32 message id
 * list (field 2) and a repeated list of nested MessageIdInfo entries (field 3), plus MessageIdInfo
 * itself with an int32 id and an int64 local time. Bytes come in through PARSER into the private
 * stream constructors, which read tags until end of input and keep unrecognized fields. Objects go
 * out through getSerializedSize and then writeTo, in that order, because writeTo reuses the
 * packed-list length memoized by the size pass. Each Builder owns its lists copy-on-write, tracked
 * by bits in bitField0_, and buildPartial freezes them before handing them to the message.
 */
package im;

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
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fields are set only in constructors, the parse path or Builder.buildPartial. After that the only
 * writes are caches: the dialogId_ representation, memoized sizes and the memoized hash.
 */
public final class MessageId extends GeneratedMessageV3 implements MessageIdOrBuilder {
   /**
    * Each wire tag is the field number shifted left three bits, OR'd with the wire type. So field
    * 1 as a length-delimited string becomes tag 10, and field 3 as a length-delimited message
    * becomes tag 26.
    */
   public static final int DETAILED_MESSAGE_IDS_FIELD_NUMBER = 3;
   public static final int DIALOG_ID_FIELD_NUMBER = 1;
   public static final int MESSAGE_ID_FIELD_NUMBER = 2;
   private static final long serialVersionUID = 0L;
   /**
    * Shared empty message returned by getDefaultInstance; toBuilder and the Builder's mergeFrom
    * compare against it by identity to skip work.
    */
   private static final MessageId DEFAULT_INSTANCE = new MessageId();
   /**
    * Single parser behind every static parseFrom overload; it delegates to the stream constructor,
    * so parse errors surface with the partial message attached.
    */
   private static final Parser<MessageId> PARSER = new AbstractParser<MessageId>() {
      public MessageId parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new MessageId(input, extensionRegistry);
      }
   };
   private int bitField0_;
   /**
    * Holds either a String or its UTF-8 ByteString. The two getters convert on demand and cache
    * the converted form back here, so reads can swap the representation. volatile makes the swap
    * visible across threads, and both forms encode the same text.
    */
   private volatile Object dialogId_;
   private List<MessageIdInfo> detailedMessageIds_;
   private List<Integer> messageId_;
   /**
    * Byte length of the packed message id payload, excluding its tag and length prefix. It is -1
    * until getSerializedSize runs, and writeTo writes it as the length prefix.
    */
   private int messageIdMemoizedSerializedSize;
   /**
    * Tri-state cache for isInitialized: -1 means not yet checked and 1 means initialized.
    */
   private byte memoizedIsInitialized;

   /**
    * Used by Builder.buildPartial, which then assigns each field directly onto the new instance.
    */
   private MessageId(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
      this.messageIdMemoizedSerializedSize = -1;
      this.memoizedIsInitialized = -1;
   }

   /**
    * Defaults for an empty message: an empty dialog id and immutable empty lists, so the getters
    * never return null. The stream constructor starts from here as well.
    */
   private MessageId() {
      this.messageIdMemoizedSerializedSize = -1;
      this.memoizedIsInitialized = -1;
      this.dialogId_ = "";
      this.messageId_ = Collections.emptyList();
      this.detailedMessageIds_ = Collections.emptyList();
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Reads fields in any order until readTag returns 0 (end of input) or an end-group tag stops
    * the loop. mutableBitField0 records which lists this parse replaced with fresh ArrayLists (bit
    * 2 for message ids, bit 4 for detailed entries), so the finally block wraps each of them
    * unmodifiable exactly once.
    */
   private MessageId(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any byte is consumed.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
         int mutableBitField0 = 0;

         try {
            boolean done = false;

            while(!done) {
               int tag = input.readTag();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               // Tag 10: field 1, length-delimited. The read rejects bytes that are not valid
               // UTF-8.
               case 10:
                  this.dialogId_ = input.readStringRequireUtf8();
                  break;
               // Tag 16: one unpacked varint for field 2. The first occurrence swaps the shared
               // empty list for a private ArrayList, and later occurrences append, so entries
               // accumulate in stream order.
               case 16:
                  if ((mutableBitField0 & 2) != 2) {
                     this.messageId_ = new ArrayList<>();
                     mutableBitField0 |= 2;
                  }

                  this.messageId_.add(input.readInt32());
                  break;
               // Tag 18 is the same field 2; both tag 16 and tag 18 may appear in one stream, and
               // both append to the same list.
               case 18:
                  // packed encoding of the message id list
                  int length = input.readRawVarint32();
                  // pushLimit confines the reads below to the declared payload length, so the loop
                  // ends exactly at the payload end; popLimit then restores the outer limit.
                  // Example: the bytes 18, 3, 1, 172, 2 give a 3-byte payload that decodes to 1
                  // and 300.
                  int oldLimit = input.pushLimit(length);
                  // An empty packed payload (length 0) leaves the shared empty list in place
                  // instead of allocating one.
                  if ((mutableBitField0 & 2) != 2 && input.getBytesUntilLimit() > 0) {
                     this.messageId_ = new ArrayList<>();
                     mutableBitField0 |= 2;
                  }

                  while(input.getBytesUntilLimit() > 0) {
                     this.messageId_.add(input.readInt32());
                  }

                  input.popLimit(oldLimit);
                  break;
               // Tag 26: one nested MessageIdInfo, read through its own length prefix and parser.
               case 26:
                  if ((mutableBitField0 & 4) != 4) {
                     this.detailedMessageIds_ = new ArrayList<>();
                     mutableBitField0 |= 4;
                  }

                  this.detailedMessageIds_.add(input.readMessage(MessageId.MessageIdInfo.parser(), extensionRegistry));
                  break;
               // Any other tag is stored in unknownFieldsBuilder, so it survives a re-serialize. A
               // false return (an end-group tag) stops the loop.
               default:
                  if (!this.parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // The partially filled message travels with the exception. By the time callers see it,
            // the finally block has already frozen its lists and set its unknown fields.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            // Plain I/O errors are wrapped, so this constructor only throws
            // InvalidProtocolBufferException.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // Runs on success and failure alike. Only lists that this parse allocated are wrapped;
            // the shared empty default is left as it is.
            if ((mutableBitField0 & 2) == 2) {
               this.messageId_ = Collections.unmodifiableList(this.messageId_);
            }

            if ((mutableBitField0 & 4) == 4) {
               this.detailedMessageIds_ = Collections.unmodifiableList(this.detailedMessageIds_);
            }

            this.unknownFields = unknownFieldsBuilder.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   /**
    * Descriptor held by DeviceMessageDescriptors, used for reflective field access.
    */
   public static final Descriptors.Descriptor getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_MessageId_descriptor;
   }

   /**
    * ensureFieldAccessorsInitialized binds the reflective accessors to this class and its Builder
    * on first use.
    */
   protected FieldAccessorTable internalGetFieldAccessorTable() {
      return DeviceMessageDescriptors.internal_static_im_MessageId_fieldAccessorTable.ensureFieldAccessorsInitialized(MessageId.class, MessageId.Builder.class);
   }

   /**
    * Returns the text form, decoding the UTF-8 once and caching the String so later calls skip the
    * decode.
    */
   public String getDialogId() {
      Object ref = this.dialogId_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bytes = (ByteString)ref;
         String value = bytes.toStringUtf8();
         this.dialogId_ = value;
         return value;
      }
   }

   /**
    * Returns the UTF-8 bytes, encoding once and caching them. writeTo and getSerializedSize call
    * this getter, so after serializing, dialogId_ holds the ByteString form.
    */
   public ByteString getDialogIdBytes() {
      Object ref = this.dialogId_;
      if (ref instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)ref);
         this.dialogId_ = bytes;
         return bytes;
      } else {
         return (ByteString)ref;
      }
   }

   /**
    * Returns the backing list itself, not a copy.
    */
   public List<Integer> getMessageIdList() {
      return this.messageId_;
   }

   public int getMessageIdCount() {
      return this.messageId_.size();
   }

   public int getMessageId(int index) {
      return this.messageId_.get(index);
   }

   public List<MessageIdInfo> getDetailedMessageIdsList() {
      return this.detailedMessageIds_;
   }

   /**
    * Same list as getDetailedMessageIdsList, typed through the read-only interface.
    */
   public List<? extends MessageIdInfoOrBuilder> getDetailedMessageIdsOrBuilderList() {
      return this.detailedMessageIds_;
   }

   public int getDetailedMessageIdsCount() {
      return this.detailedMessageIds_.size();
   }

   public MessageIdInfo getDetailedMessageIds(int index) {
      return this.detailedMessageIds_.get(index);
   }

   public MessageIdInfoOrBuilder getDetailedMessageIdsOrBuilder(int index) {
      return this.detailedMessageIds_.get(index);
   }

   /**
    * There are no required fields to check, so the first call caches 1 and returns true.
    */
   public final boolean isInitialized() {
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

   /**
    * getSerializedSize runs first because it fills messageIdMemoizedSerializedSize, which is
    * written below as the packed length prefix; on a fresh message that value would otherwise
    * still be -1. Fields are written in field-number order, followed by the unknown fields.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      this.getSerializedSize();
      // An empty dialog id is omitted, matching the proto3 default; the parser restores the empty
      // string when field 1 is absent.
      if (!this.getDialogIdBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 1, this.dialogId_);
      }

      int i;
      // The list is always written packed: tag 18 (field 2, wire type 2), then the payload byte
      // count, then each value as a bare varint. An empty list writes nothing.
      if (this.getMessageIdList().size() > 0) {
         output.writeUInt32NoTag(18);
         output.writeUInt32NoTag(this.messageIdMemoizedSerializedSize);
      }

      for(i = 0; i < this.messageId_.size(); ++i) {
         output.writeInt32NoTag(this.messageId_.get(i));
      }

      // Each entry is written as tag 26 followed by its own length prefix and body.
      for(i = 0; i < this.detailedMessageIds_.size(); ++i) {
         output.writeMessage(3, this.detailedMessageIds_.get(i));
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * Computes the total encoded size once and caches it in memoizedSize. Example: dialog id "ab"
    * costs 1 tag byte + 1 length byte + 2 = 4 bytes. Ids [1, 300] cost a 3-byte payload + 1 tag
    * byte + 1 length byte = 5. With no other fields the total is 9.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (!this.getDialogIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, this.dialogId_);
         }

         int dataSize = 0;

         // Sums the varint width of each value. A negative int32 is sign-extended to 64 bits and
         // always takes 10 bytes, so -1 costs 10 while 127 costs 1 and 128 costs 2.
         for(int i = 0; i < this.messageId_.size(); ++i) {
            dataSize += CodedOutputStream.computeInt32SizeNoTag(this.messageId_.get(i));
         }

         size += dataSize;
         // Adds 1 byte for tag 18 and the width of the length prefix, only when the list has
         // values; this mirrors the check in writeTo.
         if (!this.getMessageIdList().isEmpty()) {
            ++size;
            size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
         }

         // Stored even when zero, so writeTo always finds the payload length it needs.
         this.messageIdMemoizedSerializedSize = dataSize;

         for(int i = 0; i < this.detailedMessageIds_.size(); ++i) {
            size += CodedOutputStream.computeMessageSize(3, this.detailedMessageIds_.get(i));
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Compares field by field and then the unknown fields. An object of another type falls back to
    * the superclass comparison.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof MessageId)) {
         return super.equals(obj);
      } else {
         MessageId other = (MessageId)obj;
         boolean result = true;
         result = result && this.getDialogId().equals(other.getDialogId());
         result = result && this.getMessageIdList().equals(other.getMessageIdList());
         result = result && this.getDetailedMessageIdsList().equals(other.getDetailedMessageIdsList());
         result = result && this.unknownFields.equals(other.unknownFields);
         return result;
      }
   }

   /**
    * The hash is cached after the first computation. Because 0 doubles as "not computed", a hash
    * that comes out as 0 is recomputed on each call. The dialog id is mixed in even when empty,
    * while each list is mixed in, preceded by its field number, only when it is non-empty.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 779 + getDescriptor().hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + this.getDialogId().hashCode();
         if (this.getMessageIdCount() > 0) {
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getMessageIdList().hashCode();
         }

         if (this.getDetailedMessageIdsCount() > 0) {
            hash = 37 * hash + 3;
            hash = 53 * hash + this.getDetailedMessageIdsList().hashCode();
         }

         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * Each parseFrom overload hands its source to PARSER. The ByteBuffer, ByteString and byte[]
    * forms throw InvalidProtocolBufferException, while the stream forms go through
    * parseWithIOException and can throw a plain IOException.
    */
   public static MessageId parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static MessageId parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static MessageId parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static MessageId parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static MessageId parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static MessageId parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static MessageId parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static MessageId parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix first, then exactly that many bytes as one message, so several
    * messages can share one stream.
    */
   public static MessageId parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static MessageId parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static MessageId parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static MessageId parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * Starts from the default instance, which toBuilder turns into a fresh empty Builder.
    */
   public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * Copies the prototype's non-default fields into a fresh Builder through mergeFrom.
    */
   public static Builder newBuilder(MessageId prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   /**
    * The default instance has nothing to copy, so the merge is skipped for it.
    */
   public Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
   }

   /**
    * Creates a Builder attached to a parent builder, used when this message is edited as a nested
    * field of another builder.
    */
   protected Builder newBuilderForType(BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
   }

   public static MessageId getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<MessageId> parser() {
      return PARSER;
   }

   public Parser<MessageId> getParserForType() {
      return PARSER;
   }

   public MessageId getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   /**
    * bitField0_ bit 2 means messageId_ is a private ArrayList that this builder may modify, and
    * bit 4 means the same for detailedMessageIds_. With the bit clear, the list may be shared with
    * a built message and is copied before the first write. Once detailedMessageIdsBuilder_ exists,
    * it replaces detailedMessageIds_ (which is set to null), and every detailed-list method routes
    * through it.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MessageIdOrBuilder {
      private int bitField0_;
      private Object dialogId_;
      private List<Integer> messageId_;
      private List<MessageIdInfo> detailedMessageIds_;
      private RepeatedFieldBuilderV3<MessageIdInfo, MessageIdInfo.Builder, MessageIdInfoOrBuilder> detailedMessageIdsBuilder_;

      public static final Descriptors.Descriptor getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_MessageId_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_MessageId_fieldAccessorTable.ensureFieldAccessorsInitialized(MessageId.class, MessageId.Builder.class);
      }

      /**
       * Starts empty. The lists begin as the shared immutable empty list, so the first add
       * triggers a copy into an ArrayList.
       */
      private Builder() {
         this.dialogId_ = "";
         this.messageId_ = Collections.emptyList();
         this.detailedMessageIds_ = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
         super(parent);
         this.dialogId_ = "";
         this.messageId_ = Collections.emptyList();
         this.detailedMessageIds_ = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      /**
       * When the library-wide alwaysUseFieldBuilders flag is set, switches the detailed list to
       * field-builder mode right away instead of waiting for the first nested-builder request.
       */
      private void maybeForceBuilderInitialization() {
         if (MessageId.alwaysUseFieldBuilders) {
            this.getDetailedMessageIdsFieldBuilder();
         }

      }

      /**
       * Resets every field. -3 and -5 are the complements of bits 2 and 4, so the masks drop
       * ownership of the lists, which become shared empty lists again. In field-builder mode the
       * nested builder is emptied in place instead.
       */
      public Builder clear() {
         super.clear();
         this.dialogId_ = "";
         this.messageId_ = Collections.emptyList();
         this.bitField0_ &= -3;
         if (this.detailedMessageIdsBuilder_ == null) {
            this.detailedMessageIds_ = Collections.emptyList();
            this.bitField0_ &= -5;
         } else {
            this.detailedMessageIdsBuilder_.clear();
         }

         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return DeviceMessageDescriptors.internal_static_im_MessageId_descriptor;
      }

      public MessageId getDefaultInstanceForType() {
         return MessageId.getDefaultInstance();
      }

      /**
       * The message's isInitialized has no required fields to check, so this returns the
       * buildPartial result.
       */
      public MessageId build() {
         MessageId result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Hands the builder's current state to a new message. Owned lists are wrapped unmodifiable
       * and their ownership bits cleared, so the message and the builder share a list, but any
       * later builder write copies first and cannot alter the built message. In field-builder mode
       * the nested builder produces the list.
       */
      public MessageId buildPartial() {
         MessageId result = new MessageId(this);
         int toBitField0 = 0;
         // The dialog id is shared as it is; String and ByteString are both immutable.
         result.dialogId_ = this.dialogId_;
         if ((this.bitField0_ & 2) == 2) {
            this.messageId_ = Collections.unmodifiableList(this.messageId_);
            this.bitField0_ &= -3;
         }

         result.messageId_ = this.messageId_;
         if (this.detailedMessageIdsBuilder_ == null) {
            if ((this.bitField0_ & 4) == 4) {
               this.detailedMessageIds_ = Collections.unmodifiableList(this.detailedMessageIds_);
               this.bitField0_ &= -5;
            }

            result.detailedMessageIds_ = this.detailedMessageIds_;
         } else {
            result.detailedMessageIds_ = this.detailedMessageIdsBuilder_.build();
         }

         result.bitField0_ = toBitField0;
         this.onBuilt();
         return result;
      }

      public Builder clone() {
         return (Builder)super.clone();
      }

      public Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (Builder)super.setField(field, value);
      }

      public Builder clearField(Descriptors.FieldDescriptor field) {
         return (Builder)super.clearField(field);
      }

      public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (Builder)super.clearOneof(oneof);
      }

      public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (Builder)super.setRepeatedField(field, index, value);
      }

      public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (Builder)super.addRepeatedField(field, value);
      }

      /**
       * A MessageId goes through the typed merge below. Any other message type is merged
       * reflectively, by field descriptor, in the superclass.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
         if (other instanceof MessageId) {
            return this.mergeFrom((MessageId)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * A non-empty dialog id overwrites while an empty one leaves the current value. Lists
       * append, and unknown fields merge. Merging the default instance returns at once. Example: a
       * builder holding ids [5] merged with [7, 8] ends with [5, 7, 8].
       */
      public Builder mergeFrom(MessageId other) {
         if (other == MessageId.getDefaultInstance()) {
            return this;
         } else {
            if (!other.getDialogId().isEmpty()) {
               this.dialogId_ = other.dialogId_;
               this.onChanged();
            }

            // If this builder's list is empty, it adopts the other message's list by reference
            // without owning it (bit 2 cleared), so no copy happens until the next write.
            if (!other.messageId_.isEmpty()) {
               if (this.messageId_.isEmpty()) {
                  this.messageId_ = other.messageId_;
                  this.bitField0_ &= -3;
               } else {
                  this.ensureMessageIdIsMutable();
                  this.messageId_.addAll(other.messageId_);
               }

               this.onChanged();
            }

            if (this.detailedMessageIdsBuilder_ == null) {
               if (!other.detailedMessageIds_.isEmpty()) {
                  if (this.detailedMessageIds_.isEmpty()) {
                     this.detailedMessageIds_ = other.detailedMessageIds_;
                     this.bitField0_ &= -5;
                  } else {
                     this.ensureDetailedMessageIdsIsMutable();
                     this.detailedMessageIds_.addAll(other.detailedMessageIds_);
                  }

                  this.onChanged();
               }
            } else if (!other.detailedMessageIds_.isEmpty()) {
               if (this.detailedMessageIdsBuilder_.isEmpty()) {
                  this.detailedMessageIdsBuilder_.dispose();
                  this.detailedMessageIdsBuilder_ = null;
                  this.detailedMessageIds_ = other.detailedMessageIds_;
                  this.bitField0_ &= -5;
                  this.detailedMessageIdsBuilder_ = MessageId.alwaysUseFieldBuilders ? this.getDetailedMessageIdsFieldBuilder() : null;
               } else {
                  this.detailedMessageIdsBuilder_.addAllMessages(other.detailedMessageIds_);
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
       * Parses a whole message from the stream and merges it in. If parsing fails, the part read
       * before the error is still merged in the finally block before the exception propagates, so
       * the builder may hold partial data after a throw. unwrapIOException rethrows an underlying
       * IOException as itself.
       */
      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         MessageId parsedMessage = null;

         try {
            parsedMessage = MessageId.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (MessageId)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      /**
       * Same String/ByteString caching as the message getter, applied to the builder's own field.
       */
      public String getDialogId() {
         Object ref = this.dialogId_;
         if (!(ref instanceof String)) {
            ByteString bytes = (ByteString)ref;
            String value = bytes.toStringUtf8();
            this.dialogId_ = value;
            return value;
         } else {
            return (String)ref;
         }
      }

      public ByteString getDialogIdBytes() {
         Object ref = this.dialogId_;
         if (ref instanceof String) {
            ByteString bytes = ByteString.copyFromUtf8((String)ref);
            this.dialogId_ = bytes;
            return bytes;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected. Any other String, including the empty string, is stored, and an empty
       * one is later omitted from the output.
       */
      public Builder setDialogId(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dialogId_ = value;
            this.onChanged();
            return this;
         }
      }

      public Builder clearDialogId() {
         // Restores the default value, the empty string.
         this.dialogId_ = MessageId.getDefaultInstance().getDialogId();
         this.onChanged();
         return this;
      }

      /**
       * Rejects bytes that are not valid UTF-8 before storing them, so getDialogId can always
       * decode them later.
       */
      public Builder setDialogIdBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.dialogId_ = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * Copy-on-write guard. When this builder does not own messageId_, it copies the list into a
       * new ArrayList and sets bit 2, so a list shared with a built message or a merged message is
       * never modified.
       */
      private void ensureMessageIdIsMutable() {
         if ((this.bitField0_ & 2) != 2) {
            this.messageId_ = new ArrayList<>(this.messageId_);
            this.bitField0_ |= 2;
         }

      }

      /**
       * Unmodifiable view, so callers cannot write to the list without going through
       * ensureMessageIdIsMutable.
       */
      public List<Integer> getMessageIdList() {
         return Collections.unmodifiableList(this.messageId_);
      }

      public int getMessageIdCount() {
         return this.messageId_.size();
      }

      public int getMessageId(int index) {
         return this.messageId_.get(index);
      }

      /**
       * The index must lie within the current list, or set throws IndexOutOfBoundsException.
       */
      public Builder setMessageId(int index, int value) {
         this.ensureMessageIdIsMutable();
         this.messageId_.set(index, value);
         this.onChanged();
         return this;
      }

      public Builder addMessageId(int value) {
         this.ensureMessageIdIsMutable();
         this.messageId_.add(value);
         this.onChanged();
         return this;
      }

      /**
       * Claims ownership first, so the bulk add writes into this builder's private list.
       */
      public Builder addAllMessageId(Iterable<? extends Integer> values) {
         this.ensureMessageIdIsMutable();
         AbstractMessageLite.Builder.addAll(values, this.messageId_);
         this.onChanged();
         return this;
      }

      /**
       * Replaces the list and drops ownership instead of clearing it in place, since the old list
       * may be shared with a built message.
       */
      public Builder clearMessageId() {
         this.messageId_ = Collections.emptyList();
         this.bitField0_ &= -3;
         this.onChanged();
         return this;
      }

      /**
       * Same copy-on-write guard as ensureMessageIdIsMutable, using bit 4; it is used only in list
       * mode.
       */
      private void ensureDetailedMessageIdsIsMutable() {
         if ((this.bitField0_ & 4) != 4) {
            this.detailedMessageIds_ = new ArrayList<>(this.detailedMessageIds_);
            this.bitField0_ |= 4;
         }

      }

      /**
       * Reads go to whichever storage is active: the plain list or the nested field builder.
       */
      public List<MessageIdInfo> getDetailedMessageIdsList() {
         return this.detailedMessageIdsBuilder_ == null ? Collections.unmodifiableList(this.detailedMessageIds_) : this.detailedMessageIdsBuilder_.getMessageList();
      }

      public int getDetailedMessageIdsCount() {
         return this.detailedMessageIdsBuilder_ == null ? this.detailedMessageIds_.size() : this.detailedMessageIdsBuilder_.getCount();
      }

      public MessageIdInfo getDetailedMessageIds(int index) {
         return this.detailedMessageIdsBuilder_ == null ? this.detailedMessageIds_.get(index) : this.detailedMessageIdsBuilder_.getMessage(index);
      }

      /**
       * Null is rejected here only in list mode; in field-builder mode the value is passed to the
       * nested builder without this check.
       */
      public Builder setDetailedMessageIds(int index, MessageIdInfo value) {
         if (this.detailedMessageIdsBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureDetailedMessageIdsIsMutable();
            this.detailedMessageIds_.set(index, value);
            this.onChanged();
         } else {
            this.detailedMessageIdsBuilder_.setMessage(index, value);
         }

         return this;
      }

      /**
       * Builds the given builder immediately, so later edits to builderForValue do not reach this
       * list.
       */
      public Builder setDetailedMessageIds(int index, MessageIdInfo.Builder builderForValue) {
         if (this.detailedMessageIdsBuilder_ == null) {
            this.ensureDetailedMessageIdsIsMutable();
            this.detailedMessageIds_.set(index, builderForValue.build());
            this.onChanged();
         } else {
            this.detailedMessageIdsBuilder_.setMessage(index, builderForValue.build());
         }

         return this;
      }

      /**
       * Appends at the end; the indexed overloads insert at a position and shift later entries up.
       */
      public Builder addDetailedMessageIds(MessageIdInfo value) {
         if (this.detailedMessageIdsBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureDetailedMessageIdsIsMutable();
            this.detailedMessageIds_.add(value);
            this.onChanged();
         } else {
            this.detailedMessageIdsBuilder_.addMessage(value);
         }

         return this;
      }

      public Builder addDetailedMessageIds(int index, MessageIdInfo value) {
         if (this.detailedMessageIdsBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureDetailedMessageIdsIsMutable();
            this.detailedMessageIds_.add(index, value);
            this.onChanged();
         } else {
            this.detailedMessageIdsBuilder_.addMessage(index, value);
         }

         return this;
      }

      public Builder addDetailedMessageIds(MessageIdInfo.Builder builderForValue) {
         if (this.detailedMessageIdsBuilder_ == null) {
            this.ensureDetailedMessageIdsIsMutable();
            this.detailedMessageIds_.add(builderForValue.build());
            this.onChanged();
         } else {
            this.detailedMessageIdsBuilder_.addMessage(builderForValue.build());
         }

         return this;
      }

      public Builder addDetailedMessageIds(int index, MessageIdInfo.Builder builderForValue) {
         if (this.detailedMessageIdsBuilder_ == null) {
            this.ensureDetailedMessageIdsIsMutable();
            this.detailedMessageIds_.add(index, builderForValue.build());
            this.onChanged();
         } else {
            this.detailedMessageIdsBuilder_.addMessage(index, builderForValue.build());
         }

         return this;
      }

      /**
       * Claims ownership before the bulk add in list mode; in field-builder mode the nested
       * builder appends every value.
       */
      public Builder addAllDetailedMessageIds(Iterable<? extends MessageIdInfo> values) {
         if (this.detailedMessageIdsBuilder_ == null) {
            this.ensureDetailedMessageIdsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.detailedMessageIds_);
            this.onChanged();
         } else {
            this.detailedMessageIdsBuilder_.addAllMessages(values);
         }

         return this;
      }

      /**
       * In list mode, drops ownership and shares the empty list. In field-builder mode, empties
       * the nested builder, and the builder stays in that mode.
       */
      public Builder clearDetailedMessageIds() {
         if (this.detailedMessageIdsBuilder_ == null) {
            this.detailedMessageIds_ = Collections.emptyList();
            this.bitField0_ &= -5;
            this.onChanged();
         } else {
            this.detailedMessageIdsBuilder_.clear();
         }

         return this;
      }

      /**
       * The index must be in range; removal shifts later entries down.
       */
      public Builder removeDetailedMessageIds(int index) {
         if (this.detailedMessageIdsBuilder_ == null) {
            this.ensureDetailedMessageIdsIsMutable();
            this.detailedMessageIds_.remove(index);
            this.onChanged();
         } else {
            this.detailedMessageIdsBuilder_.remove(index);
         }

         return this;
      }

      /**
       * Asking for an element builder switches the detailed list permanently to field-builder
       * mode, so edits through the returned builder show up in later reads and in buildPartial.
       */
      public MessageIdInfo.Builder getDetailedMessageIdsBuilder(int index) {
         return this.getDetailedMessageIdsFieldBuilder().getBuilder(index);
      }

      public MessageIdInfoOrBuilder getDetailedMessageIdsOrBuilder(int index) {
         return this.detailedMessageIdsBuilder_ == null ? this.detailedMessageIds_.get(index) : this.detailedMessageIdsBuilder_.getMessageOrBuilder(index);
      }

      public List<? extends MessageIdInfoOrBuilder> getDetailedMessageIdsOrBuilderList() {
         return this.detailedMessageIdsBuilder_ != null ? this.detailedMessageIdsBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.detailedMessageIds_);
      }

      /**
       * Appends a new empty entry and returns its builder; the entry counts toward the list as
       * soon as this returns.
       */
      public MessageIdInfo.Builder addDetailedMessageIdsBuilder() {
         return this.getDetailedMessageIdsFieldBuilder().addBuilder(MessageId.MessageIdInfo.getDefaultInstance());
      }

      public MessageIdInfo.Builder addDetailedMessageIdsBuilder(int index) {
         return this.getDetailedMessageIdsFieldBuilder().addBuilder(index, MessageId.MessageIdInfo.getDefaultInstance());
      }

      public List<MessageIdInfo.Builder> getDetailedMessageIdsBuilderList() {
         return this.getDetailedMessageIdsFieldBuilder().getBuilderList();
      }

      /**
       * Lazily creates the nested field builder from the current list and passes whether this
       * builder owns it (bit 4), so the nested builder knows whether it must copy. It then nulls
       * detailedMessageIds_ so that all later access uses the nested builder.
       */
      private RepeatedFieldBuilderV3<MessageIdInfo, MessageIdInfo.Builder, MessageIdInfoOrBuilder> getDetailedMessageIdsFieldBuilder() {
         if (this.detailedMessageIdsBuilder_ == null) {
            this.detailedMessageIdsBuilder_ = new RepeatedFieldBuilderV3<>(this.detailedMessageIds_, (this.bitField0_ & 4) == 4, this.getParentForChildren(), this.isClean());
            this.detailedMessageIds_ = null;
         }

         return this.detailedMessageIdsBuilder_;
      }

      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return (Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (Builder)super.mergeUnknownFields(unknownFields);
      }
   }

   /**
    * Nested entry pairing an int32 id (field 1) with an int64 local time (field 2). Both default
    * to zero, and zero values are left out on the wire and treated as unset by mergeFrom.
    */
   public static final class MessageIdInfo extends GeneratedMessageV3 implements MessageIdInfoOrBuilder {
      public static final int MESSAGE_ID_FIELD_NUMBER = 1;
      public static final int LOCAL_TIME_FIELD_NUMBER = 2;
      private static final long serialVersionUID = 0L;
      private int messageId_;
      private long localTime_;
      private byte memoizedIsInitialized;
      private static final MessageIdInfo DEFAULT_INSTANCE = new MessageIdInfo();
      private static final Parser<MessageIdInfo> PARSER = new AbstractParser<MessageIdInfo>() {
         public MessageIdInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new MessageIdInfo(input, extensionRegistry);
         }
      };

      private MessageIdInfo(GeneratedMessageV3.Builder<?> builder) {
         super(builder);
         this.memoizedIsInitialized = -1;
      }

      private MessageIdInfo() {
         this.memoizedIsInitialized = -1;
      }

      public final UnknownFieldSet getUnknownFields() {
         return this.unknownFields;
      }

      /**
       * Tag 8 is field 1 and tag 16 is field 2, both varints; a later occurrence of either
       * overwrites an earlier one. Other tags are kept as unknown fields, as in the outer message.
       */
      private MessageIdInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         this();
         if (extensionRegistry == null) {
            throw new NullPointerException();
         } else {
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

            try {
               boolean done = false;

               while(!done) {
                  int tag = input.readTag();
                  switch(tag) {
                  case 0:
                     done = true;
                     break;
                  case 8:
                     this.messageId_ = input.readInt32();
                     break;
                  case 16:
                     this.localTime_ = input.readInt64();
                     break;
                  default:
                     if (!this.parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                        done = true;
                     }
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
               throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
               // Runs even after a failure, so the partial entry attached to the exception has its
               // unknown fields set.
               this.unknownFields = unknownFieldsBuilder.build();
               this.makeExtensionsImmutable();
            }

         }
      }

      public static final Descriptors.Descriptor getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_MessageId_MessageIdInfo_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_MessageId_MessageIdInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(MessageIdInfo.class, MessageIdInfo.Builder.class);
      }

      public int getMessageId() {
         return this.messageId_;
      }

      public long getLocalTime() {
         return this.localTime_;
      }

      public final boolean isInitialized() {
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

      /**
       * Zero values are skipped, so an entry with both fields zero and no unknown fields encodes
       * to zero bytes.
       */
      public void writeTo(CodedOutputStream output) throws IOException {
         if (this.messageId_ != 0) {
            output.writeInt32(1, this.messageId_);
         }

         if (this.localTime_ != 0L) {
            output.writeInt64(2, this.localTime_);
         }

         this.unknownFields.writeTo(output);
      }

      /**
       * Example: id 150 costs 1 tag byte + 2 varint bytes = 3, and local time 1 costs 2, for a
       * total of 5. A negative id costs 1 + 10 bytes.
       */
      public int getSerializedSize() {
         int size = this.memoizedSize;
         if (size != -1) {
            return size;
         } else {
            size = 0;
            if (this.messageId_ != 0) {
               size += CodedOutputStream.computeInt32Size(1, this.messageId_);
            }

            if (this.localTime_ != 0L) {
               size += CodedOutputStream.computeInt64Size(2, this.localTime_);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
         }
      }

      /**
       * Compares both scalars and then the unknown fields; another type falls back to the
       * superclass.
       */
      public boolean equals(Object obj) {
         if (obj == this) {
            return true;
         } else if (!(obj instanceof MessageIdInfo)) {
            return super.equals(obj);
         } else {
            MessageIdInfo other = (MessageIdInfo)obj;
            boolean result = true;
            result = result && this.getMessageId() == other.getMessageId();
            result = result && this.getLocalTime() == other.getLocalTime();
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
         }
      }

      /**
       * Both field numbers are mixed in unconditionally, even for zero values. Internal.hashLong
       * folds the long into an int.
       */
      public int hashCode() {
         if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
         } else {
            int hash = 779 + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getMessageId();
            hash = 37 * hash + 2;
            hash = 53 * hash + Internal.hashLong(this.getLocalTime());
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
         }
      }

      /**
       * These overloads mirror the outer class's parsing methods and all delegate to this class's
       * PARSER.
       */
      public static MessageIdInfo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static MessageIdInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static MessageIdInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static MessageIdInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static MessageIdInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }

      public static MessageIdInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }

      public static MessageIdInfo parseFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static MessageIdInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public static MessageIdInfo parseDelimitedFrom(InputStream input) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static MessageIdInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static MessageIdInfo parseFrom(CodedInputStream input) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static MessageIdInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public Builder newBuilderForType() {
         return newBuilder();
      }

      public static Builder newBuilder() {
         return DEFAULT_INSTANCE.toBuilder();
      }

      public static Builder newBuilder(MessageIdInfo prototype) {
         return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      /**
       * The default instance needs no copy, so it yields a fresh Builder directly.
       */
      public Builder toBuilder() {
         return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
      }

      protected Builder newBuilderForType(BuilderParent parent) {
         Builder builder = new Builder(parent);
         return builder;
      }

      public static MessageIdInfo getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<MessageIdInfo> parser() {
         return PARSER;
      }

      public Parser<MessageIdInfo> getParserForType() {
         return PARSER;
      }

      public MessageIdInfo getDefaultInstanceForType() {
         return DEFAULT_INSTANCE;
      }

      /**
       * Builder for one entry. It holds plain scalars, so no ownership bits or nested builders are
       * needed.
       */
      public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MessageIdInfoOrBuilder {
         private int messageId_;
         private long localTime_;

         public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_MessageId_MessageIdInfo_descriptor;
         }

         protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_MessageId_MessageIdInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(MessageIdInfo.class, MessageIdInfo.Builder.class);
         }

         private Builder() {
            this.maybeForceBuilderInitialization();
         }

         private Builder(BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
         }

         /**
          * No message-typed fields exist, so the flag check has nothing to initialize.
          */
         private void maybeForceBuilderInitialization() {
            if (MessageIdInfo.alwaysUseFieldBuilders) {
            }

         }

         public Builder clear() {
            super.clear();
            this.messageId_ = 0;
            this.localTime_ = 0L;
            return this;
         }

         public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_MessageId_MessageIdInfo_descriptor;
         }

         public MessageIdInfo getDefaultInstanceForType() {
            return MessageIdInfo.getDefaultInstance();
         }

         public MessageIdInfo build() {
            MessageIdInfo result = this.buildPartial();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            } else {
               return result;
            }
         }

         /**
          * Copies both scalars into a new entry, so later builder changes cannot affect it.
          */
         public MessageIdInfo buildPartial() {
            MessageIdInfo result = new MessageIdInfo(this);
            result.messageId_ = this.messageId_;
            result.localTime_ = this.localTime_;
            this.onBuilt();
            return result;
         }

         public Builder clone() {
            return (Builder)super.clone();
         }

         public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder)super.setField(field, value);
         }

         public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder)super.clearField(field);
         }

         public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder)super.clearOneof(oneof);
         }

         public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder)super.setRepeatedField(field, index, value);
         }

         public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder)super.addRepeatedField(field, value);
         }

         public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof MessageIdInfo) {
               return this.mergeFrom((MessageIdInfo)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         /**
          * Only non-zero values overwrite, so merging can never reset a field to 0. Example: a
          * builder holding (id 5, time 9) merged with (id 0, time 12) ends with (5, 12).
          */
         public Builder mergeFrom(MessageIdInfo other) {
            if (other == MessageIdInfo.getDefaultInstance()) {
               return this;
            } else {
               if (other.getMessageId() != 0) {
                  this.setMessageId(other.getMessageId());
               }

               if (other.getLocalTime() != 0L) {
                  this.setLocalTime(other.getLocalTime());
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
          * Same partial-merge-on-failure behavior as the outer builder's stream merge.
          */
         public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            MessageIdInfo parsedMessage = null;

            try {
               parsedMessage = MessageIdInfo.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               parsedMessage = (MessageIdInfo)e.getUnfinishedMessage();
               throw e.unwrapIOException();
            } finally {
               if (parsedMessage != null) {
                  this.mergeFrom(parsedMessage);
               }

            }

            return this;
         }

         public int getMessageId() {
            return this.messageId_;
         }

         /**
          * Accepts any int, including 0, which is then omitted when written.
          */
         public Builder setMessageId(int value) {
            this.messageId_ = value;
            this.onChanged();
            return this;
         }

         public Builder clearMessageId() {
            this.messageId_ = 0;
            this.onChanged();
            return this;
         }

         public long getLocalTime() {
            return this.localTime_;
         }

         public Builder setLocalTime(long value) {
            this.localTime_ = value;
            this.onChanged();
            return this;
         }

         public Builder clearLocalTime() {
            this.localTime_ = 0L;
            this.onChanged();
            return this;
         }

         public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder)super.setUnknownFieldsProto3(unknownFields);
         }

         public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder)super.mergeUnknownFields(unknownFields);
         }
      }
   }

   /**
    * Read-only view shared by MessageIdInfo and its Builder, so callers can read either one
    * without building.
    */
   public interface MessageIdInfoOrBuilder extends com.google.protobuf.MessageOrBuilder {
      int getMessageId();

      long getLocalTime();
   }
}
