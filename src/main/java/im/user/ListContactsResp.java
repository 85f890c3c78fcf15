/*
 * Holds one immutable protocol-buffers message with three fields: a 64-bit offset (field 1), a
 * boolean hasRemaining (field 2) and a repeated list of Contact messages (field 3). Bytes come in
 * through PARSER. PARSER runs the private stream constructor, which reads tags into the fields and
 * then freezes the contact list. The nested Builder collects values, either in a plain list or in
 * a RepeatedFieldBuilderV3, and buildPartial copies them into a new message. writeTo and
 * getSerializedSize walk the same fields in the same order and skip default values, so the two
 * must be kept in step.
 */
package im.user;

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

import im.Contact;
import im.ContactOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListContactsResp extends GeneratedMessageV3 implements ListContactsRespOrBuilder {
   private static final long serialVersionUID = 0L;
   /**
    * Only ever written as 0 by Builder.buildPartial; no method of the message reads it.
    */
   private int bitField0_;
   public static final int OFFSET_FIELD_NUMBER = 1;
   private long offset_;
   public static final int HAS_REMAINING_FIELD_NUMBER = 2;
   private boolean hasRemaining_;
   public static final int CONTACTS_FIELD_NUMBER = 3;
   private List<Contact> contacts_;
   /**
    * Cache for isInitialized: -1 means not yet checked and 1 means initialized; nothing in this
    * class stores 0.
    */
   private byte memoizedIsInitialized;
   private static final ListContactsResp DEFAULT_INSTANCE = new ListContactsResp();
   /**
    * Every parse entry point goes through this parser, which just runs the stream constructor; the
    * library's parseFrom wrappers add the initialization check and the exception handling around
    * it.
    */
   private static final Parser<ListContactsResp> PARSER = new AbstractParser<ListContactsResp>() {
      public ListContactsResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new ListContactsResp(input, extensionRegistry);
      }
   };

   /**
    * Used only by Builder.buildPartial, which fills in every field after this constructor returns.
    */
   private ListContactsResp(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
   }

   /**
    * Sets the proto3 defaults. DEFAULT_INSTANCE uses this constructor, and so does the stream
    * constructor as its starting state, so any field missing from the input keeps its default.
    */
   private ListContactsResp() {
      this.memoizedIsInitialized = -1;
      this.offset_ = 0L;
      this.hasRemaining_ = false;
      this.contacts_ = Collections.emptyList();
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   private ListContactsResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected up front, before any bytes are read.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
         // Bit 4 is set once contacts_ has been replaced by a mutable list.
         int mutable_bitField0_ = 0;

         try {
            boolean done = false;

            while(!done) {
               // A tag is (field number << 3) | wire type, and 0 means end of input. So 8 is field
               // 1 as a varint, 16 is field 2 as a varint, and 26 is field 3 as a length-delimited
               // message (3 << 3 | 2).
               int tag = input.readTag();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 8:
                  // If a field appears more than once, the last value read wins.
                  this.offset_ = input.readInt64();
                  break;
               case 16:
                  this.hasRemaining_ = input.readBool();
                  break;
               case 26:
                  // The first contact swaps the shared empty list for a fresh ArrayList, so
                  // messages with no contacts never allocate one.
                  if ((mutable_bitField0_ & 4) != 4) {
                     this.contacts_ = new ArrayList();
                     mutable_bitField0_ |= 4;
                  }

                  // Contacts keep their wire order, and each one is parsed with the same extension
                  // registry.
                  this.contacts_.add(input.readMessage(Contact.parser(), extensionRegistry));
                  break;
               default:
                  // Unrecognized tags are stored in unknownFields so writeTo can emit them again.
                  // A false return, as for an end-group tag, stops the loop.
                  if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so callers such as Builder.mergeFrom can still
            // recover what was read before the error.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            // Any other I/O failure is wrapped so that callers only see
            // InvalidProtocolBufferException, with the partial message attached.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // This runs on success and on failure alike, so even a partial message ends up with an
            // unmodifiable list and built unknown fields.
            if ((mutable_bitField0_ & 4) == 4) {
               this.contacts_ = Collections.unmodifiableList(this.contacts_);
            }

            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return HandleContactRequestRespOuterClass.internal_static_im_user_ListContactsResp_descriptor;
   }

   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return HandleContactRequestRespOuterClass.internal_static_im_user_ListContactsResp_fieldAccessorTable.ensureFieldAccessorsInitialized(ListContactsResp.class, ListContactsResp.Builder.class);
   }

   public long getOffset() {
      return this.offset_;
   }

   public boolean getHasRemaining() {
      return this.hasRemaining_;
   }

   /**
    * Returns the stored list itself, not a copy.
    */
   public List<Contact> getContactsList() {
      return this.contacts_;
   }

   /**
    * The same list object, typed as ContactOrBuilder.
    */
   public List<? extends ContactOrBuilder> getContactsOrBuilderList() {
      return this.contacts_;
   }

   public int getContactsCount() {
      return this.contacts_.size();
   }

   /**
    * An index outside 0..count-1 throws IndexOutOfBoundsException from List.get.
    */
   public Contact getContacts(int index) {
      return (Contact)this.contacts_.get(index);
   }

   public ContactOrBuilder getContactsOrBuilder(int index) {
      return (ContactOrBuilder)this.contacts_.get(index);
   }

   /**
    * The message has no required fields, so the first call caches 1 and every call returns true.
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

   public void writeTo(CodedOutputStream output) throws IOException {
      // proto3 leaves out default scalars. An offset of 0 or a hasRemaining of false adds no
      // bytes. For example, offset 5 is written as tag byte 0x08 plus varint 0x05, which is 2
      // bytes.
      if (this.offset_ != 0L) {
         output.writeInt64(1, this.offset_);
      }

      if (this.hasRemaining_) {
         output.writeBool(2, this.hasRemaining_);
      }

      // Contacts are written in list order, each as tag 26 followed by a length prefix, so their
      // order survives a round trip.
      for(int i = 0; i < this.contacts_.size(); ++i) {
         output.writeMessage(3, this.contacts_.get(i));
      }

      // Unknown fields kept from parsing go after the known fields.
      this.unknownFields.writeTo(output);
   }

   /**
    * The size is computed once and cached in memoizedSize, where -1 means not yet computed.
    * Caching works because the message cannot change after it is built. The conditions below must
    * match writeTo exactly.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (this.offset_ != 0L) {
            // Negative offsets cost the most: int64 uses plain varints, so computeInt64Size(1, -1)
            // is 1 tag byte plus 10 value bytes, 11 in total.
            size += CodedOutputStream.computeInt64Size(1, this.offset_);
         }

         if (this.hasRemaining_) {
            size += CodedOutputStream.computeBoolSize(2, this.hasRemaining_);
         }

         for(int i = 0; i < this.contacts_.size(); ++i) {
            size += CodedOutputStream.computeMessageSize(3, this.contacts_.get(i));
         }

         // Example: offset 5, hasRemaining true and no contacts gives 2 + 2 = 4 bytes.
         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Two messages are equal when all fields and the unknown fields match. Contacts are compared
    * with List.equals, so order matters. An object of another type falls back to super.equals.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof ListContactsResp)) {
         return super.equals(obj);
      } else {
         ListContactsResp other = (ListContactsResp)obj;
         boolean result = true;
         result = result && this.getOffset() == other.getOffset();
         result = result && this.getHasRemaining() == other.getHasRemaining();
         result = result && this.getContactsList().equals(other.getContactsList());
         result = result && this.unknownFields.equals(other.unknownFields);
         return result;
      }
   }

   /**
    * The result is cached in memoizedHashCode, where 0 means not computed, so a hash that happens
    * to be 0 is computed again on each call. The mixing must stay consistent with equals.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int result = 779;
         result = 37 * result + getDescriptor().hashCode();
         result = 37 * result + 1;
         result = 53 * result + Internal.hashLong(this.getOffset());
         result = 37 * result + 2;
         result = 53 * result + Internal.hashBoolean(this.getHasRemaining());
         // Contacts are mixed in only when the list is non-empty. Offset and hasRemaining are
         // always mixed in, even at their defaults.
         if (this.getContactsCount() > 0) {
            result = 37 * result + 3;
            result = 53 * result + this.getContactsList().hashCode();
         }

         result = 29 * result + this.unknownFields.hashCode();
         this.memoizedHashCode = result;
         return result;
      }
   }

   /**
    * The byte-based overloads hand the data straight to PARSER and report bad input as
    * InvalidProtocolBufferException.
    */
   public static ListContactsResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (ListContactsResp)PARSER.parseFrom(data);
   }

   public static ListContactsResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ListContactsResp)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ListContactsResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (ListContactsResp)PARSER.parseFrom(data);
   }

   public static ListContactsResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ListContactsResp)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ListContactsResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (ListContactsResp)PARSER.parseFrom(data);
   }

   public static ListContactsResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ListContactsResp)PARSER.parseFrom(data, extensionRegistry);
   }

   /**
    * The stream overloads go through parseWithIOException, so an I/O failure reaches the caller as
    * a plain IOException.
    */
   public static ListContactsResp parseFrom(InputStream input) throws IOException {
      return (ListContactsResp)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static ListContactsResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ListContactsResp)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix first and then parses exactly that many bytes, for several
    * messages written one after another on one stream.
    */
   public static ListContactsResp parseDelimitedFrom(InputStream input) throws IOException {
      return (ListContactsResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static ListContactsResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ListContactsResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static ListContactsResp parseFrom(CodedInputStream input) throws IOException {
      return (ListContactsResp)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static ListContactsResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ListContactsResp)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public ListContactsResp.Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * toBuilder on the default instance returns an empty Builder, so this is a fresh builder with
    * all defaults.
    */
   public static ListContactsResp.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static ListContactsResp.Builder newBuilder(ListContactsResp prototype) {
      // Starts from an empty builder and merges prototype into it, so only the prototype's
      // non-default values and contacts are copied.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public ListContactsResp.Builder toBuilder() {
      // The default instance has nothing to merge, so it skips mergeFrom.
      return this == DEFAULT_INSTANCE ? new ListContactsResp.Builder() : (new ListContactsResp.Builder()).mergeFrom(this);
   }

   protected ListContactsResp.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      // A builder tied to a parent calls onChanged, which tells the parent when this builder is
      // edited.
      ListContactsResp.Builder builder = new ListContactsResp.Builder(parent);
      return builder;
   }

   public static ListContactsResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<ListContactsResp> parser() {
      return PARSER;
   }

   public Parser<ListContactsResp> getParserForType() {
      return PARSER;
   }

   public ListContactsResp getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Mutable counterpart of the message. Contacts live either in contacts_ or in contactsBuilder_,
    * never in both: getContactsFieldBuilder moves the list into the field builder and sets
    * contacts_ to null. Every contacts method first checks whether contactsBuilder_ is null to
    * pick the right store.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<ListContactsResp.Builder> implements ListContactsRespOrBuilder {
      /**
       * Bit value 4 means contacts_ is an ArrayList owned by this builder. When the bit is clear,
       * the list may be shared with a built message or an empty list and must be copied before any
       * change.
       */
      private int bitField0_;
      private long offset_;
      private boolean hasRemaining_;
      private List<Contact> contacts_;
      /**
       * Stays null until a nested Contact.Builder is requested or alwaysUseFieldBuilders is set.
       */
      private RepeatedFieldBuilderV3<Contact, Contact.Builder, ContactOrBuilder> contactsBuilder_;

      public static final Descriptors.Descriptor getDescriptor() {
         return HandleContactRequestRespOuterClass.internal_static_im_user_ListContactsResp_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return HandleContactRequestRespOuterClass.internal_static_im_user_ListContactsResp_fieldAccessorTable.ensureFieldAccessorsInitialized(ListContactsResp.class, ListContactsResp.Builder.class);
      }

      private Builder() {
         this.contacts_ = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.contacts_ = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      /**
       * When the library flag alwaysUseFieldBuilders is set, the contacts field builder is created
       * up front instead of on demand.
       */
      private void maybeForceBuilderInitialization() {
         if (ListContactsResp.alwaysUseFieldBuilders) {
            this.getContactsFieldBuilder();
         }

      }

      public ListContactsResp.Builder clear() {
         super.clear();
         this.offset_ = 0L;
         this.hasRemaining_ = false;
         if (this.contactsBuilder_ == null) {
            this.contacts_ = Collections.emptyList();
            // -5 is ~4, so this clears only the ownership bit and leaves the other bits as they
            // were.
            this.bitField0_ &= -5;
         } else {
            this.contactsBuilder_.clear();
         }

         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return HandleContactRequestRespOuterClass.internal_static_im_user_ListContactsResp_descriptor;
      }

      public ListContactsResp getDefaultInstanceForType() {
         return ListContactsResp.getDefaultInstance();
      }

      public ListContactsResp build() {
         ListContactsResp result = this.buildPartial();
         // isInitialized on the new message always returns true, so build behaves the same as
         // buildPartial.
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      public ListContactsResp buildPartial() {
         ListContactsResp result = new ListContactsResp(this);
         result.offset_ = this.offset_;
         result.hasRemaining_ = this.hasRemaining_;
         // In list mode the builder's list is wrapped as unmodifiable and the ownership bit is
         // cleared before the message takes it. The next edit then copies the list. Example: add
         // two contacts, build, then add a third: the built message still has two.
         if (this.contactsBuilder_ == null) {
            if ((this.bitField0_ & 4) == 4) {
               this.contacts_ = Collections.unmodifiableList(this.contacts_);
               this.bitField0_ &= -5;
            }

            result.contacts_ = this.contacts_;
         } else {
            // In field-builder mode the RepeatedFieldBuilderV3 produces the list of built Contact
            // messages.
            result.contacts_ = this.contactsBuilder_.build();
         }

         result.bitField0_ = 0;
         // Library hook that lets later edits to this builder notify its parent again.
         this.onBuilt();
         return result;
      }

      public ListContactsResp.Builder clone() {
         return (ListContactsResp.Builder)super.clone();
      }

      public ListContactsResp.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (ListContactsResp.Builder)super.setField(field, value);
      }

      public ListContactsResp.Builder clearField(Descriptors.FieldDescriptor field) {
         return (ListContactsResp.Builder)super.clearField(field);
      }

      public ListContactsResp.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (ListContactsResp.Builder)super.clearOneof(oneof);
      }

      public ListContactsResp.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (ListContactsResp.Builder)super.setRepeatedField(field, index, value);
      }

      public ListContactsResp.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (ListContactsResp.Builder)super.addRepeatedField(field, value);
      }

      public ListContactsResp.Builder mergeFrom(Message other) {
         // A message of this same type takes the typed fast path. Any other Message goes through
         // the reflective merge in the superclass.
         if (other instanceof ListContactsResp) {
            return this.mergeFrom((ListContactsResp)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      public ListContactsResp.Builder mergeFrom(ListContactsResp other) {
         // Merging the default instance changes nothing, so it returns early without calling
         // onChanged.
         if (other == ListContactsResp.getDefaultInstance()) {
            return this;
         } else {
            // Scalars are copied only when the other value is non-default, so a merge can never
            // reset offset to 0 or hasRemaining to false.
            if (other.getOffset() != 0L) {
               this.setOffset(other.getOffset());
            }

            if (other.getHasRemaining()) {
               this.setHasRemaining(other.getHasRemaining());
            }

            if (this.contactsBuilder_ == null) {
               // Contacts are appended. Example: this holds [A] and other holds [B, C], so the
               // result is [A, B, C]. When this list is empty it takes other's list without
               // copying and clears the ownership bit, so a later edit copies it first.
               if (!other.contacts_.isEmpty()) {
                  if (this.contacts_.isEmpty()) {
                     this.contacts_ = other.contacts_;
                     this.bitField0_ &= -5;
                  } else {
                     this.ensureContactsIsMutable();
                     this.contacts_.addAll(other.contacts_);
                  }

                  this.onChanged();
               }
            } else if (!other.contacts_.isEmpty()) {
               // An empty field builder is thrown away so other's list can be adopted without
               // copying. A new field builder is created only if alwaysUseFieldBuilders requires
               // one.
               if (this.contactsBuilder_.isEmpty()) {
                  this.contactsBuilder_.dispose();
                  this.contactsBuilder_ = null;
                  this.contacts_ = other.contacts_;
                  this.bitField0_ &= -5;
                  this.contactsBuilder_ = ListContactsResp.alwaysUseFieldBuilders ? this.getContactsFieldBuilder() : null;
               } else {
                  this.contactsBuilder_.addAllMessages(other.contacts_);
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

      public ListContactsResp.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         ListContactsResp parsedMessage = null;

         try {
            // parsePartialFrom skips the initialization check; the parsed message is merged in,
            // not assigned.
            parsedMessage = (ListContactsResp)ListContactsResp.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            // On a parse error, whatever was read before the failure is still merged in by the
            // finally block before the exception goes on. unwrapIOException rethrows the
            // underlying IOException when there is one.
            parsedMessage = (ListContactsResp)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      public long getOffset() {
         return this.offset_;
      }

      /**
       * onChanged tells a parent builder, if there is one, that this builder has changed.
       */
      public ListContactsResp.Builder setOffset(long value) {
         this.offset_ = value;
         this.onChanged();
         return this;
      }

      public ListContactsResp.Builder clearOffset() {
         this.offset_ = 0L;
         this.onChanged();
         return this;
      }

      public boolean getHasRemaining() {
         return this.hasRemaining_;
      }

      public ListContactsResp.Builder setHasRemaining(boolean value) {
         this.hasRemaining_ = value;
         this.onChanged();
         return this;
      }

      public ListContactsResp.Builder clearHasRemaining() {
         this.hasRemaining_ = false;
         this.onChanged();
         return this;
      }

      /**
       * Copy-on-write: the list is copied into a new ArrayList once, and then the ownership bit
       * keeps later edits from copying it again.
       */
      private void ensureContactsIsMutable() {
         if ((this.bitField0_ & 4) != 4) {
            this.contacts_ = new ArrayList(this.contacts_);
            this.bitField0_ |= 4;
         }

      }

      public List<Contact> getContactsList() {
         // In list mode callers get an unmodifiable view, so every change must go through the
         // builder methods.
         return this.contactsBuilder_ == null ? Collections.unmodifiableList(this.contacts_) : this.contactsBuilder_.getMessageList();
      }

      public int getContactsCount() {
         return this.contactsBuilder_ == null ? this.contacts_.size() : this.contactsBuilder_.getCount();
      }

      public Contact getContacts(int index) {
         return this.contactsBuilder_ == null ? (Contact)this.contacts_.get(index) : (Contact)this.contactsBuilder_.getMessage(index);
      }

      public ListContactsResp.Builder setContacts(int index, Contact value) {
         if (this.contactsBuilder_ == null) {
            // A null value is rejected here in list mode. An index out of range throws from
            // ArrayList.set, after the list may already have been copied.
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureContactsIsMutable();
            this.contacts_.set(index, value);
            this.onChanged();
         } else {
            this.contactsBuilder_.setMessage(index, value);
         }

         return this;
      }

      public ListContactsResp.Builder setContacts(int index, Contact.Builder builderForValue) {
         if (this.contactsBuilder_ == null) {
            this.ensureContactsIsMutable();
            // builderForValue is built right away, so later changes to that builder do not reach
            // this list.
            this.contacts_.set(index, builderForValue.build());
            this.onChanged();
         } else {
            this.contactsBuilder_.setMessage(index, builderForValue.build());
         }

         return this;
      }

      /**
       * Appends at the end of the list. The Contact object is stored as it is, not copied.
       */
      public ListContactsResp.Builder addContacts(Contact value) {
         if (this.contactsBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureContactsIsMutable();
            this.contacts_.add(value);
            this.onChanged();
         } else {
            this.contactsBuilder_.addMessage(value);
         }

         return this;
      }

      /**
       * Inserts at index and shifts later contacts to the right. An index of count appends.
       */
      public ListContactsResp.Builder addContacts(int index, Contact value) {
         if (this.contactsBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureContactsIsMutable();
            this.contacts_.add(index, value);
            this.onChanged();
         } else {
            this.contactsBuilder_.addMessage(index, value);
         }

         return this;
      }

      public ListContactsResp.Builder addContacts(Contact.Builder builderForValue) {
         if (this.contactsBuilder_ == null) {
            this.ensureContactsIsMutable();
            this.contacts_.add(builderForValue.build());
            this.onChanged();
         } else {
            this.contactsBuilder_.addMessage(builderForValue.build());
         }

         return this;
      }

      public ListContactsResp.Builder addContacts(int index, Contact.Builder builderForValue) {
         if (this.contactsBuilder_ == null) {
            this.ensureContactsIsMutable();
            this.contacts_.add(index, builderForValue.build());
            this.onChanged();
         } else {
            this.contactsBuilder_.addMessage(index, builderForValue.build());
         }

         return this;
      }

      public ListContactsResp.Builder addAllContacts(Iterable<? extends Contact> values) {
         if (this.contactsBuilder_ == null) {
            this.ensureContactsIsMutable();
            // Goes through the library helper rather than List.addAll, after the list has been
            // made mutable and owned.
            AbstractMessageLite.Builder.addAll(values, this.contacts_);
            this.onChanged();
         } else {
            this.contactsBuilder_.addAllMessages(values);
         }

         return this;
      }

      public ListContactsResp.Builder clearContacts() {
         if (this.contactsBuilder_ == null) {
            // Goes back to the shared empty list instead of emptying the old one, which a built
            // message may still hold.
            this.contacts_ = Collections.emptyList();
            this.bitField0_ &= -5;
            this.onChanged();
         } else {
            this.contactsBuilder_.clear();
         }

         return this;
      }

      public ListContactsResp.Builder removeContacts(int index) {
         if (this.contactsBuilder_ == null) {
            // The list must be owned before removing, because it may be shared with a message
            // built earlier.
            this.ensureContactsIsMutable();
            this.contacts_.remove(index);
            this.onChanged();
         } else {
            this.contactsBuilder_.remove(index);
         }

         return this;
      }

      /**
       * Calling this switches the builder into field-builder mode for good. Edits made through the
       * returned Contact.Builder show up in the next build.
       */
      public Contact.Builder getContactsBuilder(int index) {
         return (Contact.Builder)this.getContactsFieldBuilder().getBuilder(index);
      }

      public ContactOrBuilder getContactsOrBuilder(int index) {
         // Works in either mode without forcing a switch to the field builder.
         return this.contactsBuilder_ == null ? (ContactOrBuilder)this.contacts_.get(index) : (ContactOrBuilder)this.contactsBuilder_.getMessageOrBuilder(index);
      }

      public List<? extends ContactOrBuilder> getContactsOrBuilderList() {
         return this.contactsBuilder_ != null ? this.contactsBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.contacts_);
      }

      /**
       * Appends a builder that starts from the default Contact, and returns it for the caller to
       * fill in.
       */
      public Contact.Builder addContactsBuilder() {
         return (Contact.Builder)this.getContactsFieldBuilder().addBuilder(Contact.getDefaultInstance());
      }

      public Contact.Builder addContactsBuilder(int index) {
         return (Contact.Builder)this.getContactsFieldBuilder().addBuilder(index, Contact.getDefaultInstance());
      }

      /**
       * The returned builders are live, and each one feeds the next build.
       */
      public List<Contact.Builder> getContactsBuilderList() {
         return this.getContactsFieldBuilder().getBuilderList();
      }

      private RepeatedFieldBuilderV3<Contact, Contact.Builder, ContactOrBuilder> getContactsFieldBuilder() {
         if (this.contactsBuilder_ == null) {
            // The field builder gets the current list, whether this builder owns it (bit 4), the
            // parent to notify, and whether the builder is currently clean. Then contacts_ is set
            // to null so every later access goes through the field builder.
            this.contactsBuilder_ = new RepeatedFieldBuilderV3(this.contacts_, (this.bitField0_ & 4) == 4, this.getParentForChildren(), this.isClean());
            this.contacts_ = null;
         }

         return this.contactsBuilder_;
      }

      public final ListContactsResp.Builder setUnknownFields(final UnknownFieldSet unknownFields) {
         // Uses the proto3 form of setting unknown fields provided by the superclass.
         return (ListContactsResp.Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      public final ListContactsResp.Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
         // Adds the given unknown fields to the ones already held; mergeFrom uses this for the
         // other message's unknown fields.
         return (ListContactsResp.Builder)super.mergeUnknownFields(unknownFields);
      }
   }
}
