/*
 * Holds a protobuf message with one optional StickerPack sub-message at field 1, and converts it
 * to and from the wire format. Every static parse method goes through PARSER, which runs the
 * stream constructor. That constructor reads tags until the end of input, merges repeated
 * occurrences of the pack, and keeps unrecognized fields so writeTo can emit them again. Instances
 * are built by the nested Builder, which keeps the pack either as a plain value or inside a
 * SingleFieldBuilderV3; buildPartial copies whichever one is active. Serialized size and hash code
 * are computed on the first call and cached.
 */
package im.file;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.StickerPack;
import im.StickerPackOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class GetStickerPackResp extends GeneratedMessageV3 implements GetStickerPackRespOrBuilder {
   private static final long serialVersionUID = 0L;
   public static final int PACK_FIELD_NUMBER = 1;
   /**
    * Null means the field is absent; getPack hides this by returning the default StickerPack, so
    * only hasPack can tell the two cases apart.
    */
   private StickerPack pack_;
   /**
    * -1 means not yet computed; isInitialized stores 1 on its first call.
    */
   private byte memoizedIsInitialized = -1;
   /**
    * Empty instance with pack_ null; newBuilder starts from it, and toBuilder and
    * Builder.mergeFrom compare against it by identity to skip needless copying.
    */
   private static final GetStickerPackResp DEFAULT_INSTANCE = new GetStickerPackResp();
   /**
    * parsePartialFrom returns whatever the stream constructor produced, without an initialization
    * check.
    */
   private static final Parser<GetStickerPackResp> PARSER = new AbstractParser<GetStickerPackResp>() {
      public GetStickerPackResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new GetStickerPackResp(input, extensionRegistry);
      }
   };

   /**
    * super keeps the builder's unknown fields; buildPartial sets pack_ on the new instance right
    * after this returns.
    */
   private GetStickerPackResp(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   private GetStickerPackResp() {
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   private GetStickerPackResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any byte of input is read.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         // Unknown fields gather here and are attached in the finally block, so a message that
         // fails partway still carries the fields read before the failure.
         UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

         try {
            boolean done = false;

            while(!done) {
               int tag = input.readTag();
               switch(tag) {
               // readTag returns 0 at the end of input, which ends the loop normally.
               case 0:
                  done = true;
                  break;
               // 10 is field number 1 shifted left by three bits, ORed with wire type 2
               // (length-delimited): (1 << 3) | 2 = 10.
               case 10:
                  StickerPack.Builder subBuilder = null;
                  // If the pack appeared earlier in the input, the later occurrence is merged into
                  // it rather than replacing it, as protobuf requires for a singular message field
                  // that shows up more than once.
                  if (this.pack_ != null) {
                     subBuilder = this.pack_.toBuilder();
                  }

                  this.pack_ = (StickerPack)input.readMessage(StickerPack.parser(), extensionRegistry);
                  if (subBuilder != null) {
                     subBuilder.mergeFrom(this.pack_);
                     this.pack_ = subBuilder.buildPartial();
                  }
                  break;
               default:
                  // Any other tag is stored as an unknown field; a false return, such as for an
                  // end-group tag, stops the loop.
                  if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception, so Builder.mergeFrom can still
            // merge the fields that were read.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            // Other I/O errors are wrapped, so this constructor throws only
            // InvalidProtocolBufferException.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // Runs on success and on failure alike, so the unknown fields are always attached and
            // the instance is left usable.
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return DownloadFileProto.internal_static_im_file_GetStickerPackResp_descriptor;
   }

   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return DownloadFileProto.internal_static_im_file_GetStickerPackResp_fieldAccessorTable.ensureFieldAccessorsInitialized(GetStickerPackResp.class, Builder.class);
   }

   public boolean hasPack() {
      return this.pack_ != null;
   }

   public StickerPack getPack() {
      return this.pack_ == null ? StickerPack.getDefaultInstance() : this.pack_;
   }

   public StickerPackOrBuilder getPackOrBuilder() {
      return this.getPack();
   }

   /**
    * The message has no required fields to check, so the first call stores 1 and every call
    * returns true.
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
    * The pack is written only when present, and unknown fields follow it, so parsing and then
    * writing keeps fields this class does not know.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      if (this.pack_ != null) {
         output.writeMessage(1, this.getPack());
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * -1 means not yet computed. For a pack that encodes to 5 bytes, computeMessageSize gives 1 tag
    * byte + 1 length byte + 5 = 7, plus the size of the unknown fields.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (this.pack_ != null) {
            size += CodedOutputStream.computeMessageSize(1, this.getPack());
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Compares presence first, then the packs only when both are present, then the unknown fields;
    * an object of any other type falls back to super.equals.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof GetStickerPackResp)) {
         return super.equals(obj);
      } else {
         GetStickerPackResp other = (GetStickerPackResp)obj;
         boolean result = true;
         result = result && this.hasPack() == other.hasPack();
         if (this.hasPack()) {
            result = result && this.getPack().equals(other.getPack());
         }

         result = result && this.unknownFields.equals(other.unknownFields);
         return result;
      }
   }

   /**
    * 0 serves as "not computed", so a hash that really works out to 0 is recomputed on every call.
    * Field number 1 and the pack's hash are mixed in only when the pack is present, which keeps an
    * absent pack distinct from an empty one.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         if (this.hasPack()) {
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getPack().hashCode();
         }

         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * The ByteBuffer, ByteString and byte[] overloads report malformed data as
    * InvalidProtocolBufferException.
    */
   public static GetStickerPackResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (GetStickerPackResp)PARSER.parseFrom(data);
   }

   public static GetStickerPackResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (GetStickerPackResp)PARSER.parseFrom(data, extensionRegistry);
   }

   public static GetStickerPackResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (GetStickerPackResp)PARSER.parseFrom(data);
   }

   public static GetStickerPackResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (GetStickerPackResp)PARSER.parseFrom(data, extensionRegistry);
   }

   public static GetStickerPackResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (GetStickerPackResp)PARSER.parseFrom(data);
   }

   public static GetStickerPackResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (GetStickerPackResp)PARSER.parseFrom(data, extensionRegistry);
   }

   /**
    * The stream overloads go through parseWithIOException, so an I/O failure reaches the caller as
    * a plain IOException.
    */
   public static GetStickerPackResp parseFrom(InputStream input) throws IOException {
      return (GetStickerPackResp)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static GetStickerPackResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (GetStickerPackResp)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix first and stops after that many bytes, so several messages can
    * be read in turn from one stream.
    */
   public static GetStickerPackResp parseDelimitedFrom(InputStream input) throws IOException {
      return (GetStickerPackResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static GetStickerPackResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (GetStickerPackResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static GetStickerPackResp parseFrom(CodedInputStream input) throws IOException {
      return (GetStickerPackResp)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static GetStickerPackResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (GetStickerPackResp)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public GetStickerPackResp.Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * DEFAULT_INSTANCE.toBuilder takes the branch that returns a fresh, empty Builder.
    */
   public static GetStickerPackResp.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static GetStickerPackResp.Builder newBuilder(GetStickerPackResp prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   /**
    * The default instance has nothing to copy, so the merge is skipped for it.
    */
   public GetStickerPackResp.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new GetStickerPackResp.Builder() : (new GetStickerPackResp.Builder()).mergeFrom(this);
   }

   /**
    * Used when this message is edited inside a parent message's builder, so changes made here
    * reach that parent.
    */
   protected GetStickerPackResp.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
   }

   public static GetStickerPackResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<GetStickerPackResp> parser() {
      return PARSER;
   }

   public Parser<GetStickerPackResp> getParserForType() {
      return PARSER;
   }

   public GetStickerPackResp getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Mutable counterpart of the message. The pack lives in pack_ until getPackBuilder is called;
    * from then on it lives in packBuilder_ and pack_ stays null. For this reason each accessor
    * checks packBuilder_ first.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<GetStickerPackResp.Builder> implements GetStickerPackRespOrBuilder {
      private StickerPack pack_;
      private SingleFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> packBuilder_;

      public static final Descriptors.Descriptor getDescriptor() {
         return DownloadFileProto.internal_static_im_file_GetStickerPackResp_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return DownloadFileProto.internal_static_im_file_GetStickerPackResp_fieldAccessorTable.ensureFieldAccessorsInitialized(GetStickerPackResp.class, GetStickerPackResp.Builder.class);
      }

      private Builder() {
         this.pack_ = null;
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.pack_ = null;
         this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
         if (GeneratedMessageV3.alwaysUseFieldBuilders) {
         }

      }

      /**
       * Resets both forms of pack storage; super.clear resets the unknown fields.
       */
      public GetStickerPackResp.Builder clear() {
         super.clear();
         if (this.packBuilder_ == null) {
            this.pack_ = null;
         } else {
            this.pack_ = null;
            this.packBuilder_ = null;
         }

         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return DownloadFileProto.internal_static_im_file_GetStickerPackResp_descriptor;
      }

      public GetStickerPackResp getDefaultInstanceForType() {
         return GetStickerPackResp.getDefaultInstance();
      }

      /**
       * isInitialized on the result always returns true here, so this never throws for this type.
       */
      public GetStickerPackResp build() {
         GetStickerPackResp result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Takes the pack from whichever storage is active; in nested-builder mode the nested
       * builder's current state is built into a StickerPack.
       */
      public GetStickerPackResp buildPartial() {
         GetStickerPackResp result = new GetStickerPackResp(this);
         if (this.packBuilder_ == null) {
            result.pack_ = this.pack_;
         } else {
            result.pack_ = (StickerPack)this.packBuilder_.build();
         }

         this.onBuilt();
         return result;
      }

      public GetStickerPackResp.Builder clone() {
         return (GetStickerPackResp.Builder)super.clone();
      }

      public GetStickerPackResp.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (GetStickerPackResp.Builder)super.setField(field, value);
      }

      public GetStickerPackResp.Builder clearField(Descriptors.FieldDescriptor field) {
         return (GetStickerPackResp.Builder)super.clearField(field);
      }

      public GetStickerPackResp.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (GetStickerPackResp.Builder)super.clearOneof(oneof);
      }

      public GetStickerPackResp.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (GetStickerPackResp.Builder)super.setRepeatedField(field, index, value);
      }

      public GetStickerPackResp.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (GetStickerPackResp.Builder)super.addRepeatedField(field, value);
      }

      /**
       * A message of the same type takes the typed path below; any other message is merged field
       * by field through descriptors in super.
       */
      public GetStickerPackResp.Builder mergeFrom(Message other) {
         if (other instanceof GetStickerPackResp) {
            return this.mergeFrom((GetStickerPackResp)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      public GetStickerPackResp.Builder mergeFrom(GetStickerPackResp other) {
         // Merging the empty default instance would change nothing, so the method returns early
         // without calling onChanged.
         if (other == GetStickerPackResp.getDefaultInstance()) {
            return this;
         } else {
            // The pack is merged into the existing one, not swapped for it, and only when the
            // other message actually has one.
            if (other.hasPack()) {
               this.mergePack(other.getPack());
            }

            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      public final boolean isInitialized() {
         return true;
      }

      public GetStickerPackResp.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         GetStickerPackResp parsedMessage = null;

         try {
            parsedMessage = (GetStickerPackResp)GetStickerPackResp.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            // Fields read before the error are kept: the unfinished message is merged in the
            // finally block before the underlying exception is rethrown.
            parsedMessage = (GetStickerPackResp)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      /**
       * True once the nested builder exists, even if the caller never set anything through it.
       */
      public boolean hasPack() {
         return this.packBuilder_ != null || this.pack_ != null;
      }

      public StickerPack getPack() {
         if (this.packBuilder_ == null) {
            return this.pack_ == null ? StickerPack.getDefaultInstance() : this.pack_;
         } else {
            return (StickerPack)this.packBuilder_.getMessage();
         }
      }

      /**
       * In plain-value mode a null value is rejected before the field changes.
       */
      public GetStickerPackResp.Builder setPack(StickerPack value) {
         if (this.packBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.pack_ = value;
            this.onChanged();
         } else {
            this.packBuilder_.setMessage(value);
         }

         return this;
      }

      /**
       * The given builder is built at once, so later edits to it do not affect this builder.
       */
      public GetStickerPackResp.Builder setPack(StickerPack.Builder builderForValue) {
         if (this.packBuilder_ == null) {
            this.pack_ = builderForValue.build();
            this.onChanged();
         } else {
            this.packBuilder_.setMessage(builderForValue.build());
         }

         return this;
      }

      /**
       * With a pack already present, value's fields are merged on top of it: fields set in value
       * overwrite, and repeated fields are appended. With no pack, value is taken as it is.
       */
      public GetStickerPackResp.Builder mergePack(StickerPack value) {
         if (this.packBuilder_ == null) {
            if (this.pack_ != null) {
               this.pack_ = StickerPack.newBuilder(this.pack_).mergeFrom(value).buildPartial();
            } else {
               this.pack_ = value;
            }

            this.onChanged();
         } else {
            this.packBuilder_.mergeFrom(value);
         }

         return this;
      }

      /**
       * Drops both forms of storage, so hasPack returns false afterward.
       */
      public GetStickerPackResp.Builder clearPack() {
         if (this.packBuilder_ == null) {
            this.pack_ = null;
            this.onChanged();
         } else {
            this.pack_ = null;
            this.packBuilder_ = null;
         }

         return this;
      }

      /**
       * Switches the builder to nested-builder mode for good, so hasPack turns true even if the
       * returned builder is left unchanged.
       */
      public StickerPack.Builder getPackBuilder() {
         this.onChanged();
         return (StickerPack.Builder)this.getPackFieldBuilder().getBuilder();
      }

      /**
       * In nested-builder mode this returns the live builder view instead of a built message.
       */
      public StickerPackOrBuilder getPackOrBuilder() {
         if (this.packBuilder_ != null) {
            return (StickerPackOrBuilder)this.packBuilder_.getMessageOrBuilder();
         } else {
            return this.pack_ == null ? StickerPack.getDefaultInstance() : this.pack_;
         }
      }

      /**
       * Created lazily and seeded with the current pack, or the default instance if none. pack_ is
       * then nulled so that only one storage ever holds the value.
       */
      private SingleFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> getPackFieldBuilder() {
         if (this.packBuilder_ == null) {
            this.packBuilder_ = new SingleFieldBuilderV3<>(this.getPack(), this.getParentForChildren(), this.isClean());
            this.pack_ = null;
         }

         return this.packBuilder_;
      }

      public final GetStickerPackResp.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         // Uses the proto3 variant of the unknown-field setter from the base builder.
         return (GetStickerPackResp.Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      public final GetStickerPackResp.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (GetStickerPackResp.Builder)super.mergeUnknownFields(unknownFields);
      }
   }
}
