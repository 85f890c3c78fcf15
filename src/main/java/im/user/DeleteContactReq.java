/*
 * Holds a protobuf request with two proto3 scalar fields, an int contact uid (field 1) and a
 * boolean both-sides flag (field 2), and converts it to and from the protobuf wire format. Bytes
 * enter through the static parse methods, which all go through PARSER into the stream constructor.
 * The Builder collects values through setters or merges, and buildPartial copies them into a new
 * immutable instance. writeTo and getSerializedSize skip fields at their default value, and both
 * the size and the hash code are cached in inherited fields after the first call. Fields with tags
 * this type does not know are kept and written back out.
 */
package im.user;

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

public final class DeleteContactReq extends GeneratedMessageV3 implements DeleteContactReqOrBuilder {
   public static final int BOTH_SIDES_FIELD_NUMBER = 2;
   public static final int CONTACT_UID_FIELD_NUMBER = 1;
   private static final long serialVersionUID = 0L;
   /**
    * Shared instance with contactUid 0 and bothSides false; toBuilder and Builder.mergeFrom
    * compare against it by identity to skip work.
    */
   private static final DeleteContactReq DEFAULT_INSTANCE = new DeleteContactReq();
   /**
    * parsePartialFrom builds the message straight from the stream; the parseFrom variants of
    * AbstractParser add the isInitialized check, which for this type always passes.
    */
   private static final Parser<DeleteContactReq> PARSER = new AbstractParser<DeleteContactReq>() {
      public DeleteContactReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new DeleteContactReq(input, extensionRegistry);
      }
   };
   /**
    * Cached isInitialized result, where -1 means not yet computed and 1 means true; this message
    * has no required fields, so it settles on 1.
    */
   private byte memoizedIsInitialized = -1;
   private boolean bothSides_;
   private int contactUid_;

   /**
    * Reads tags until end of input (tag 0) or until parseUnknownFieldProto3 returns false. Each
    * tag is the field number shifted left by three, ORed with the wire type, so 8 is field 1 as a
    * varint and 16 is field 2 as a varint. If a field number repeats, the later value overwrites
    * the earlier one, so the last occurrence wins.
    */
   private DeleteContactReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any bytes are consumed.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      }
      UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
      boolean done = false;
      try {
         while (!done) {
            int tag = input.readTag();
            switch (tag) {
            case 0:
               done = true;
               break;
            case 8:
               this.contactUid_ = input.readInt32();
               break;
            case 16:
               this.bothSides_ = input.readBool();
               break;
            // A known field number with an unexpected wire type (for example tag 10, field 1 as
            // length-delimited) lands here and is kept as an unknown field.
            default:
               if (!this.parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                  done = true;
               }
            }
         }
      } catch (InvalidProtocolBufferException e) {
         // Attaching the partly filled message lets callers such as Builder.mergeFrom recover the
         // fields read before the error.
         throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
         // Plain I/O failures are wrapped, so this constructor only ever throws
         // InvalidProtocolBufferException.
         throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
      } finally {
         // Runs on success and failure alike, so an unfinished message attached to an exception
         // still carries the unknown fields read up to that point.
         this.unknownFields = unknownFieldsBuilder.build();
         this.makeExtensionsImmutable();
      }
   }

   /**
    * Used by buildPartial. The super call takes the builder's unknown fields, and buildPartial
    * then copies the two field values.
    */
   private DeleteContactReq(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Starts both fields at their proto3 defaults; the stream constructor calls this first and
    * overwrites only the fields present in the input.
    */
   private DeleteContactReq() {
      this.contactUid_ = 0;
      this.bothSides_ = false;
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return HandleContactRequestRespOuterClass.internal_static_im_user_DeleteContactReq_descriptor;
   }

   public static DeleteContactReq getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * The builder starts empty and merges the prototype, so the prototype's default-valued fields
    * leave the builder unchanged.
    */
   public static Builder newBuilder(DeleteContactReq prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public boolean getBothSides() {
      return this.bothSides_;
   }

   public int getContactUid() {
      return this.contactUid_;
   }

   public DeleteContactReq getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return HandleContactRequestRespOuterClass.internal_static_im_user_DeleteContactReq_fieldAccessorTable.ensureFieldAccessorsInitialized(DeleteContactReq.class, Builder.class);
   }

   /**
    * Compares both field values and the unknown fields; an argument of any other type is handed to
    * the superclass comparison.
    */
   public boolean equals(final Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof DeleteContactReq)) {
         return super.equals(obj);
      } else {
         DeleteContactReq other = (DeleteContactReq)obj;
         if (this.getContactUid() == other.getContactUid() && this.getBothSides() == other.getBothSides() && this.unknownFields.equals(other.unknownFields)) {
            return true;
         } else {
            return false;
         }
      }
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

   public static DeleteContactReq parseDelimitedFrom(InputStream input) throws IOException {
      return parseDelimitedWithIOException(PARSER, input);
   }

   public static DeleteContactReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static DeleteContactReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static DeleteContactReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static DeleteContactReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static DeleteContactReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static DeleteContactReq parseFrom(CodedInputStream input) throws IOException {
      return parseWithIOException(PARSER, input);
   }

   public static DeleteContactReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static DeleteContactReq parseFrom(InputStream input) throws IOException {
      return parseWithIOException(PARSER, input);
   }

   public static DeleteContactReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static DeleteContactReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static DeleteContactReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static Parser<DeleteContactReq> parser() {
      return PARSER;
   }

   public Parser<DeleteContactReq> getParserForType() {
      return PARSER;
   }

   /**
    * Sums only what writeTo emits. Example: contactUid 5 and bothSides true give 2 bytes for field
    * 1 (one tag byte, one varint byte) plus 2 bytes for field 2, for 4 bytes plus any unknown
    * fields. A negative contactUid costs 10 varint bytes plus the tag. The result is cached in
    * memoizedSize, where -1 means not yet computed.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         int contactUid = this.contactUid_;
         if (contactUid != 0) {
            size = 0 + CodedOutputStream.computeInt32Size(1, contactUid);
         }

         boolean bothSides = this.bothSides_;
         int total = size;
         if (bothSides) {
            total = size + CodedOutputStream.computeBoolSize(2, bothSides);
         }

         size = total + this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Mixes in the descriptor, then each field number followed by its value, then the unknown
    * fields, and caches the result in memoizedHashCode; 0 is treated as not yet computed.
    */
   public int hashCode() {
      int hash = this.memoizedHashCode;
      if (hash != 0) {
         return hash;
      } else {
         hash = (((779 + getDescriptor().hashCode()) * 37 + 1) * 53 + this.getContactUid()) * 37 + 2;
         hash = (hash * 53 + Internal.hashBoolean(this.getBothSides())) * 29 + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   public Builder newBuilderForType() {
      return newBuilder();
   }

   protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new Builder(parent);
   }

   /**
    * The default instance gets a fresh builder directly, since merging it would change nothing.
    */
   public Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
   }

   /**
    * Must stay in step with getSerializedSize. Fields go out in field-number order and are skipped
    * at default values, so an all-default message with no unknown fields writes zero bytes.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      int contactUid = this.contactUid_;
      if (contactUid != 0) {
         output.writeInt32(1, contactUid);
      }

      boolean bothSides = this.bothSides_;
      if (bothSides) {
         output.writeBool(2, bothSides);
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * Mutable holder of the same two fields. Every setter and clear method calls onChanged so that
    * a parent builder, if present, is told of the change; build and buildPartial snapshot the
    * current values into a new message.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DeleteContactReqOrBuilder {
      private boolean bothSides_;
      private int contactUid_;

      public static final Descriptors.Descriptor getDescriptor() {
         return HandleContactRequestRespOuterClass.internal_static_im_user_DeleteContactReq_descriptor;
      }

      private void maybeForceBuilderInitialization() {
         if (GeneratedMessageV3.alwaysUseFieldBuilders) {
         }

      }

      public Builder clearBothSides() {
         this.bothSides_ = false;
         this.onChanged();
         return this;
      }

      public Builder clearContactUid() {
         this.contactUid_ = 0;
         this.onChanged();
         return this;
      }

      public boolean getBothSides() {
         return this.bothSides_;
      }

      public int getContactUid() {
         return this.contactUid_;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return HandleContactRequestRespOuterClass.internal_static_im_user_DeleteContactReq_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return HandleContactRequestRespOuterClass.internal_static_im_user_DeleteContactReq_fieldAccessorTable.ensureFieldAccessorsInitialized(DeleteContactReq.class, Builder.class);
      }

      public final boolean isInitialized() {
         return true;
      }

      public Builder setBothSides(boolean value) {
         this.bothSides_ = value;
         this.onChanged();
         return this;
      }

      public Builder setContactUid(int value) {
         this.contactUid_ = value;
         this.onChanged();
         return this;
      }

      private Builder() {
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.maybeForceBuilderInitialization();
      }

      public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return super.addRepeatedField(field, value);
      }

      /**
       * Because isInitialized always returns true for this type, the uninitialized-message
       * exception is never reached.
       */
      public DeleteContactReq build() {
         DeleteContactReq result = this.buildPartial();
         if (result.isInitialized()) {
            return result;
         } else {
            throw newUninitializedMessageException(result);
         }
      }

      /**
       * The builder stays usable after building; later setter calls do not affect the returned
       * message, because the fields are primitives copied by value.
       */
      public DeleteContactReq buildPartial() {
         DeleteContactReq result = new DeleteContactReq(this);
         result.contactUid_ = this.contactUid_;
         result.bothSides_ = this.bothSides_;
         this.onBuilt();
         return result;
      }

      /**
       * super.clear resets the unknown fields; the two fields are then reset to their proto3
       * defaults.
       */
      public Builder clear() {
         super.clear();
         this.contactUid_ = 0;
         this.bothSides_ = false;
         return this;
      }

      public Builder clearField(Descriptors.FieldDescriptor field) {
         return super.clearField(field);
      }

      public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return super.clearOneof(oneof);
      }

      public Builder clone() {
         return super.clone();
      }

      public DeleteContactReq getDefaultInstanceForType() {
         return DeleteContactReq.getDefaultInstance();
      }

      public Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return super.setField(field, value);
      }

      public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return super.setRepeatedField(field, index, value);
      }

      /**
       * Messages of any other type go through the superclass's reflective merge.
       */
      public Builder mergeFrom(Message other) {
         if (other instanceof DeleteContactReq) {
            return this.mergeFrom((DeleteContactReq)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * This is a proto3 merge, so only non-default values in other overwrite this builder.
       * Merging a message whose contactUid is 0 keeps the builder's current uid, and a bothSides
       * of false can never clear a true flag. Unknown fields are merged in as well.
       */
      public Builder mergeFrom(DeleteContactReq other) {
         if (other == DeleteContactReq.getDefaultInstance()) {
            return this;
         } else {
            if (other.getContactUid() != 0) {
               this.setContactUid(other.getContactUid());
            }

            if (other.getBothSides()) {
               this.setBothSides(other.getBothSides());
            }

            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      /**
       * Parses a whole message from the stream and then merges it. On a parse error, the finally
       * block still merges the fields read so far before the exception propagates, unwrapped to
       * its IOException cause when there is one.
       */
      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         DeleteContactReq parsedMessage = null;
         try {
            parsedMessage = DeleteContactReq.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            // keep whatever was read before the failure
            parsedMessage = (DeleteContactReq)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }
         }
         return this;
      }

      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return super.mergeUnknownFields(unknownFields);
      }

      /**
       * Delegates to the proto3 variant of the superclass setter.
       */
      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return super.setUnknownFieldsProto3(unknownFields);
      }
   }
}
