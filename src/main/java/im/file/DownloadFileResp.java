/*
 * Defines an immutable protocol buffers message that holds a repeated list of Download entries,
 * each with a file id string, a list of URL strings and a deleted flag, plus a mutable Builder for
 * each message type. Bytes come in through the static parseFrom methods, which pass them to PARSER
 * and then to a private stream constructor that reads tags until the input ends. Objects are
 * assembled through Builder setters and buildPartial, which hands the builder's list straight to
 * the new message. Because builders and built messages can share one list instance, a bit in
 * bitField0_ records whether the builder owns a private mutable copy, and each builder write
 * copies the list first if it does not. Serialized size and hash code are cached after the first
 * computation, which holds only because a built message never changes.
 */
package im.file;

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
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wire field 1 is a repeated embedded message. Unknown fields read from the wire are kept and
 * written back out, so data from a newer schema survives a parse and reserialize cycle.
 */
public final class DownloadFileResp extends GeneratedMessageV3 implements DownloadFileRespOrBuilder {
   public static final int DOWNLOADS_FIELD_NUMBER = 1;
   private static final long serialVersionUID = 0L;
   /**
    * Cache for isInitialized, where -1 means not yet computed and 1 means initialized. No field
    * here is required, so the check settles on 1.
    */
   private byte memoizedIsInitialized = -1;
   /**
    * Shared empty message returned by getDefaultInstance. newBuilder starts from it, and toBuilder
    * compares against it by identity to skip a merge that would add nothing.
    */
   private static final DownloadFileResp DEFAULT_INSTANCE = new DownloadFileResp();
   /**
    * Parser shared by every parseFrom overload and by Builder.mergeFrom(CodedInputStream). Each
    * call builds a new message from the stream.
    */
   private static final Parser<DownloadFileResp> PARSER = new AbstractParser<DownloadFileResp>() {
      public DownloadFileResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new DownloadFileResp(input, extensionRegistry);
      }
   };
   /**
    * Holds either the immutable empty list or a read-only wrapper, so callers of getDownloadsList
    * cannot change a built message. A builder may hold the same instance.
    */
   private List<Download> downloads_;

   /**
    * Used by buildPartial, which assigns downloads_ right after this constructor returns; until
    * then the field is null.
    */
   private DownloadFileResp(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Sets up the empty default state. The stream constructor calls this first, so a message with
    * no field 1 on the wire still has a non-null empty list.
    */
   private DownloadFileResp() {
      this.downloads_ = Collections.emptyList();
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Reads tag after tag until readTag returns 0 at the end of input. Bit 0 of mutableBits records
    * that downloads_ has been replaced by a private ArrayList, so the shared empty list is never
    * appended to.
    */
   private DownloadFileResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         int mutableBits = 0;
         boolean done = false;
         UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

         try {
            while(!done) {
               int tag;
               // A tag packs the field number and wire type as number*8+type. For example, 10 is
               // field 1 with the length-delimited type 2 (1*8+2 = 10).
               switch(tag = input.readTag()) {
               case 0:
                  done = true;
                  break;
               case 10:
                  // The first element replaces the immutable empty list with a growable one, and
                  // later elements reuse it.
                  if ((mutableBits & 1) != 1) {
                     this.downloads_ = new ArrayList();
                     mutableBits |= 1;
                  }

                  // Each occurrence of field 1 appends one nested message. Three field-1 records
                  // on the wire therefore give a list of size three, in wire order.
                  this.downloads_.add(input.readMessage(Download.parser(), extensionRegistry));
                  break;
               default:
                  // Unrecognised tags are copied into the unknown-field set. A false return means
                  // an end-group tag was reached, which ends this message.
                  if (!this.parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the exception, so Builder.mergeFrom can
            // still merge what was read before the error.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            // Plain I/O failures are wrapped, so every failure surfaces as
            // InvalidProtocolBufferException carrying the partial message.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // This block runs on both success and failure. It freezes the list and the unknown
            // fields, so even a partial message handed out through an exception stays read-only.
            if ((mutableBits & 1) == 1) {
               this.downloads_ = Collections.unmodifiableList(this.downloads_);
            }

            this.unknownFields = unknownFieldsBuilder.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   /**
    * Schema descriptor for this message, read from a static field of DownloadFileProto. Reflection
    * and the hash code both use it.
    */
   public static final Descriptors.Descriptor getDescriptor() {
      return DownloadFileProto.internal_static_im_file_DownloadFileResp_descriptor;
   }

   /**
    * Reflection accessors are bound to this class and its Builder the first time they are needed.
    */
   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return DownloadFileProto.internal_static_im_file_DownloadFileResp_fieldAccessorTable.ensureFieldAccessorsInitialized(DownloadFileResp.class, DownloadFileResp.Builder.class);
   }

   /**
    * Returns the stored list without copying; callers get the same instance that writeTo and
    * equals use.
    */
   public List<Download> getDownloadsList() {
      return this.downloads_;
   }

   /**
    * The same list also serves as the OrBuilder view, since each Download implements
    * DownloadOrBuilder.
    */
   public List<? extends DownloadOrBuilder> getDownloadsOrBuilderList() {
      return this.downloads_;
   }

   /**
    * Equals the number of field-1 records read or added. An empty message gives 0.
    */
   public int getDownloadsCount() {
      return this.downloads_.size();
   }

   public Download getDownloads(int index) {
      return (Download)this.downloads_.get(index);
   }

   public DownloadOrBuilder getDownloadsOrBuilder(int index) {
      return (DownloadOrBuilder)this.downloads_.get(index);
   }

   /**
    * No required fields exist, so the first call stores 1 and later calls return the cached value.
    */
   public final boolean isInitialized() {
      byte initialized = this.memoizedIsInitialized;
      if (initialized == 1) {
         return true;
      } else if (initialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   /**
    * Writes each element as field 1 in list order, then appends the unknown fields. An empty list
    * writes no field-1 bytes at all.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      for(int i = 0; i < this.downloads_.size(); ++i) {
         output.writeMessage(1, this.downloads_.get(i));
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * A cached value of -1 means the size has not been computed yet; any other value is returned
    * directly.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;

         for(int i = 0; i < this.downloads_.size(); ++i) {
            // Each element costs its one-byte tag, a length varint and its own bytes. For example,
            // an element of 5 bytes adds 1 + 1 + 5 = 7.
            size += CodedOutputStream.computeMessageSize(1, this.downloads_.get(i));
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Compares the download lists element by element and then the unknown fields. An object of
    * another type falls back to the base class comparison.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof DownloadFileResp)) {
         return super.equals(obj);
      } else {
         DownloadFileResp other = (DownloadFileResp)obj;
         boolean result = true;
         result = result && this.getDownloadsList().equals(other.getDownloadsList());
         result = result && this.unknownFields.equals(other.unknownFields);
         return result;
      }
   }

   /**
    * A cached value of 0 is treated as not yet computed, so the hash is computed again.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         // Starts from the descriptor hash, then mixes in field number and list hash only for a
         // non-empty list, then the unknown fields. Each step multiplies by a fixed prime.
         int hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         if (this.getDownloadsCount() > 0) {
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getDownloadsList().hashCode();
         }

         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * All parseFrom overloads delegate to PARSER. The byte-based ones report malformed input as
    * InvalidProtocolBufferException.
    */
   public static DownloadFileResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (DownloadFileResp)PARSER.parseFrom(data);
   }

   public static DownloadFileResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (DownloadFileResp)PARSER.parseFrom(data, extensionRegistry);
   }

   public static DownloadFileResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (DownloadFileResp)PARSER.parseFrom(data);
   }

   public static DownloadFileResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (DownloadFileResp)PARSER.parseFrom(data, extensionRegistry);
   }

   public static DownloadFileResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (DownloadFileResp)PARSER.parseFrom(data);
   }

   public static DownloadFileResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (DownloadFileResp)PARSER.parseFrom(data, extensionRegistry);
   }

   /**
    * The stream-based overloads go through parseWithIOException, so a plain IOException from the
    * stream reaches the caller as-is.
    */
   public static DownloadFileResp parseFrom(InputStream input) throws IOException {
      return (DownloadFileResp)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static DownloadFileResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (DownloadFileResp)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix and then exactly that many bytes, so several messages written
    * one after another can be read back from one stream.
    */
   public static DownloadFileResp parseDelimitedFrom(InputStream input) throws IOException {
      return (DownloadFileResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static DownloadFileResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (DownloadFileResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static DownloadFileResp parseFrom(CodedInputStream input) throws IOException {
      return (DownloadFileResp)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static DownloadFileResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (DownloadFileResp)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public DownloadFileResp.Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * Starts from the default instance, whose toBuilder takes the identity shortcut and returns a
    * fresh empty builder.
    */
   public static DownloadFileResp.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * Copies the prototype's fields into a fresh builder through mergeFrom, leaving the prototype
    * unchanged.
    */
   public static DownloadFileResp.Builder newBuilder(DownloadFileResp prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   /**
    * Merging the default instance would add nothing, so that case skips mergeFrom.
    */
   public DownloadFileResp.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new DownloadFileResp.Builder() : (new DownloadFileResp.Builder()).mergeFrom(this);
   }

   /**
    * A builder created with a parent reports its changes to that parent, which is how nested
    * builders keep an outer builder informed.
    */
   protected DownloadFileResp.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      DownloadFileResp.Builder builder = new DownloadFileResp.Builder(parent);
      return builder;
   }

   public static DownloadFileResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Returns the same shared PARSER that getParserForType returns.
    */
   public static Parser<DownloadFileResp> parser() {
      return PARSER;
   }

   public Parser<DownloadFileResp> getParserForType() {
      return PARSER;
   }

   public DownloadFileResp getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Keeps the list in one of two modes. While downloadsBuilder_ is null it uses the plain
    * downloads_ list. Once a nested builder is requested it uses a RepeatedFieldBuilderV3,
    * downloads_ is set to null, and every list method routes through the field builder.
    */
   public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<DownloadFileResp.Builder> implements DownloadFileRespOrBuilder {
      /**
       * Bit 0 (value 1) set means downloads_ is a private ArrayList this builder may change. When
       * the bit is clear, the list may be shared with a built message or be the immutable empty
       * list.
       */
      private int bitField0_;
      private List<Download> downloads_ = Collections.emptyList();
      private RepeatedFieldBuilderV3<Download, Download.Builder, DownloadOrBuilder> downloadsBuilder_;

      public static final Descriptors.Descriptor getDescriptor() {
         return DownloadFileProto.internal_static_im_file_DownloadFileResp_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return DownloadFileProto.internal_static_im_file_DownloadFileResp_fieldAccessorTable.ensureFieldAccessorsInitialized(DownloadFileResp.class, DownloadFileResp.Builder.class);
      }

      private Builder() {
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.maybeForceBuilderInitialization();
      }

      /**
       * When the library switch alwaysUseFieldBuilders is on, the field builder is created at once
       * instead of on the first nested-builder request.
       */
      private void maybeForceBuilderInitialization() {
         if (DownloadFileResp.alwaysUseFieldBuilders) {
            this.getDownloadsFieldBuilder();
         }

      }

      /**
       * Resets to an empty list. In plain-list mode the mask -2 (every bit but bit 0) clears
       * ownership, because the empty list is not owned.
       */
      public DownloadFileResp.Builder clear() {
         super.clear();
         if (this.downloadsBuilder_ == null) {
            this.downloads_ = Collections.emptyList();
            this.bitField0_ &= -2;
         } else {
            this.downloadsBuilder_.clear();
         }

         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return DownloadFileProto.internal_static_im_file_DownloadFileResp_descriptor;
      }

      public DownloadFileResp getDefaultInstanceForType() {
         return DownloadFileResp.getDefaultInstance();
      }

      /**
       * isInitialized on a new message always ends up true here, so build never throws and returns
       * the same result as buildPartial.
       */
      public DownloadFileResp build() {
         DownloadFileResp result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Hands the builder's list to the result without copying. An owned list is first wrapped
       * read-only and its ownership bit cleared, so a later edit through this builder copies the
       * list instead of changing the built message.
       */
      public DownloadFileResp buildPartial() {
         DownloadFileResp result = new DownloadFileResp(this);
         int fromBits = this.bitField0_;
         if (this.downloadsBuilder_ == null) {
            if ((fromBits & 1) == 1) {
               this.downloads_ = Collections.unmodifiableList(this.downloads_);
               this.bitField0_ &= -2;
            }

            result.downloads_ = this.downloads_;
         } else {
            // In field-builder mode the RepeatedFieldBuilderV3 produces the list for the message.
            result.downloads_ = this.downloadsBuilder_.build();
         }

         this.onBuilt();
         return result;
      }

      public DownloadFileResp.Builder clone() {
         return (DownloadFileResp.Builder)super.clone();
      }

      public DownloadFileResp.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (DownloadFileResp.Builder)super.setField(field, value);
      }

      public DownloadFileResp.Builder clearField(Descriptors.FieldDescriptor field) {
         return (DownloadFileResp.Builder)super.clearField(field);
      }

      public DownloadFileResp.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (DownloadFileResp.Builder)super.clearOneof(oneof);
      }

      public DownloadFileResp.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (DownloadFileResp.Builder)super.setRepeatedField(field, index, value);
      }

      public DownloadFileResp.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (DownloadFileResp.Builder)super.addRepeatedField(field, value);
      }

      /**
       * A DownloadFileResp takes the typed path below; any other Message goes through the
       * reflective merge in the base class.
       */
      public DownloadFileResp.Builder mergeFrom(Message other) {
         if (other instanceof DownloadFileResp) {
            return this.mergeFrom((DownloadFileResp)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Appends the other message's downloads after this builder's. An empty builder adopts the
       * other message's list instance directly and keeps the ownership bit clear.
       */
      public DownloadFileResp.Builder mergeFrom(DownloadFileResp other) {
         if (other == DownloadFileResp.getDefaultInstance()) {
            return this;
         } else {
            if (this.downloadsBuilder_ == null) {
               if (!other.downloads_.isEmpty()) {
                  // Example: merging a message with two entries into an empty builder shares that
                  // two-element list. Merging it again appends, which first copies the list into a
                  // new ArrayList that then grows to four.
                  if (this.downloads_.isEmpty()) {
                     this.downloads_ = other.downloads_;
                     this.bitField0_ &= -2;
                  } else {
                     this.ensureDownloadsIsMutable();
                     this.downloads_.addAll(other.downloads_);
                  }

                  this.onChanged();
               }
            } else if (!other.downloads_.isEmpty()) {
               // An empty field builder is discarded so that the other message's list can be
               // shared. It is recreated at once only when alwaysUseFieldBuilders is set.
               if (this.downloadsBuilder_.isEmpty()) {
                  this.downloadsBuilder_.dispose();
                  this.downloadsBuilder_ = null;
                  this.downloads_ = other.downloads_;
                  this.bitField0_ &= -2;
                  this.downloadsBuilder_ = DownloadFileResp.alwaysUseFieldBuilders ? this.getDownloadsFieldBuilder() : null;
               } else {
                  this.downloadsBuilder_.addAllMessages(other.downloads_);
               }
            }

            // Unknown fields from the other message are merged as well, so they are carried into
            // the next build.
            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      public final boolean isInitialized() {
         return true;
      }

      /**
       * Parses a whole message from the stream and merges it in. On a parse error the partial
       * message is still merged in the finally block before the error is rethrown, unwrapped to
       * its IOException cause when it has one.
       */
      public DownloadFileResp.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         DownloadFileResp parsedMessage = null;

         try {
            parsedMessage = (DownloadFileResp)DownloadFileResp.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (DownloadFileResp)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      /**
       * Copy-on-write guard: the first write after sharing copies the list into a new ArrayList
       * and sets bit 0, and later writes reuse that copy.
       */
      private void ensureDownloadsIsMutable() {
         if ((this.bitField0_ & 1) != 1) {
            this.downloads_ = new ArrayList(this.downloads_);
            this.bitField0_ |= 1;
         }

      }

      /**
       * Returns a read-only wrapper around the current list rather than a copy.
       */
      public List<Download> getDownloadsList() {
         return this.downloadsBuilder_ == null ? Collections.unmodifiableList(this.downloads_) : this.downloadsBuilder_.getMessageList();
      }

      public int getDownloadsCount() {
         return this.downloadsBuilder_ == null ? this.downloads_.size() : this.downloadsBuilder_.getCount();
      }

      public Download getDownloads(int index) {
         return this.downloadsBuilder_ == null ? (Download)this.downloads_.get(index) : (Download)this.downloadsBuilder_.getMessage(index);
      }

      /**
       * In plain-list mode a null value throws NullPointerException before any copy is made.
       */
      public DownloadFileResp.Builder setDownloads(int index, Download value) {
         if (this.downloadsBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureDownloadsIsMutable();
            this.downloads_.set(index, value);
            this.onChanged();
         } else {
            this.downloadsBuilder_.setMessage(index, value);
         }

         return this;
      }

      /**
       * Builds the nested builder right away, so later changes to builderForValue do not reach
       * this list.
       */
      public DownloadFileResp.Builder setDownloads(int index, Download.Builder builderForValue) {
         if (this.downloadsBuilder_ == null) {
            this.ensureDownloadsIsMutable();
            this.downloads_.set(index, builderForValue.build());
            this.onChanged();
         } else {
            this.downloadsBuilder_.setMessage(index, builderForValue.build());
         }

         return this;
      }

      /**
       * Appends at the end. ensureDownloadsIsMutable runs first, so a list shared with a built
       * message, or the empty singleton, is never changed.
       */
      public DownloadFileResp.Builder addDownloads(Download value) {
         if (this.downloadsBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureDownloadsIsMutable();
            this.downloads_.add(value);
            this.onChanged();
         } else {
            this.downloadsBuilder_.addMessage(value);
         }

         return this;
      }

      /**
       * Inserts before the element at index and shifts later entries right. An index equal to the
       * count appends.
       */
      public DownloadFileResp.Builder addDownloads(int index, Download value) {
         if (this.downloadsBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }

            this.ensureDownloadsIsMutable();
            this.downloads_.add(index, value);
            this.onChanged();
         } else {
            this.downloadsBuilder_.addMessage(index, value);
         }

         return this;
      }

      public DownloadFileResp.Builder addDownloads(Download.Builder builderForValue) {
         if (this.downloadsBuilder_ == null) {
            this.ensureDownloadsIsMutable();
            this.downloads_.add(builderForValue.build());
            this.onChanged();
         } else {
            this.downloadsBuilder_.addMessage(builderForValue.build());
         }

         return this;
      }

      public DownloadFileResp.Builder addDownloads(int index, Download.Builder builderForValue) {
         if (this.downloadsBuilder_ == null) {
            this.ensureDownloadsIsMutable();
            this.downloads_.add(index, builderForValue.build());
            this.onChanged();
         } else {
            this.downloadsBuilder_.addMessage(index, builderForValue.build());
         }

         return this;
      }

      /**
       * Copies every element of values, in iteration order, onto the end of the owned list.
       */
      public DownloadFileResp.Builder addAllDownloads(Iterable<? extends Download> values) {
         if (this.downloadsBuilder_ == null) {
            this.ensureDownloadsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.downloads_);
            this.onChanged();
         } else {
            this.downloadsBuilder_.addAllMessages(values);
         }

         return this;
      }

      /**
       * Drops the reference instead of clearing the list in place, since the list may be shared
       * with a built message.
       */
      public DownloadFileResp.Builder clearDownloads() {
         if (this.downloadsBuilder_ == null) {
            this.downloads_ = Collections.emptyList();
            this.bitField0_ &= -2;
            this.onChanged();
         } else {
            this.downloadsBuilder_.clear();
         }

         return this;
      }

      /**
       * Copies the list before removing from it, so a shared list keeps its entries.
       */
      public DownloadFileResp.Builder removeDownloads(int index) {
         if (this.downloadsBuilder_ == null) {
            this.ensureDownloadsIsMutable();
            this.downloads_.remove(index);
            this.onChanged();
         } else {
            this.downloadsBuilder_.remove(index);
         }

         return this;
      }

      /**
       * Calling this switches the builder into field-builder mode for the rest of its life.
       */
      public Download.Builder getDownloadsBuilder(int index) {
         return (Download.Builder)this.getDownloadsFieldBuilder().getBuilder(index);
      }

      public DownloadOrBuilder getDownloadsOrBuilder(int index) {
         return this.downloadsBuilder_ == null ? (DownloadOrBuilder)this.downloads_.get(index) : (DownloadOrBuilder)this.downloadsBuilder_.getMessageOrBuilder(index);
      }

      public List<? extends DownloadOrBuilder> getDownloadsOrBuilderList() {
         return this.downloadsBuilder_ != null ? this.downloadsBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.downloads_);
      }

      /**
       * Appends a new empty nested builder and returns it. Later edits to that builder show up in
       * this builder's list and in the next build.
       */
      public Download.Builder addDownloadsBuilder() {
         return (Download.Builder)this.getDownloadsFieldBuilder().addBuilder(Download.getDefaultInstance());
      }

      public Download.Builder addDownloadsBuilder(int index) {
         return (Download.Builder)this.getDownloadsFieldBuilder().addBuilder(index, Download.getDefaultInstance());
      }

      public List<Download.Builder> getDownloadsBuilderList() {
         return this.getDownloadsFieldBuilder().getBuilderList();
      }

      /**
       * Switches modes. The current list moves into a new RepeatedFieldBuilderV3, which is told
       * through bit 0 whether it already owns the list. downloads_ is then set to null so no
       * method can use the stale plain list.
       */
      private RepeatedFieldBuilderV3<Download, Download.Builder, DownloadOrBuilder> getDownloadsFieldBuilder() {
         if (this.downloadsBuilder_ == null) {
            this.downloadsBuilder_ = new RepeatedFieldBuilderV3(this.downloads_, (this.bitField0_ & 1) == 1, this.getParentForChildren(), this.isClean());
            this.downloads_ = null;
         }

         return this.downloadsBuilder_;
      }

      /**
       * Uses the base builder's proto3 form of unknown-field handling.
       */
      public final DownloadFileResp.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return (DownloadFileResp.Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      public final DownloadFileResp.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (DownloadFileResp.Builder)super.mergeUnknownFields(unknownFields);
      }
   }

   /**
    * Fields: 1 is the file id string, 2 the repeated URL strings, 3 the deleted boolean. A field
    * holding its default (empty string, no URLs, false) is not written.
    */
   public static final class Download extends GeneratedMessageV3 implements DownloadOrBuilder {
      public static final int FILE_ID_FIELD_NUMBER = 1;
      public static final int URLS_FIELD_NUMBER = 2;
      public static final int DELETED_FIELD_NUMBER = 3;
      private static final long serialVersionUID = 0L;
      private int bitField0_;
      private byte memoizedIsInitialized = -1;
      /**
       * Holds either a String or a ByteString. The getters convert on demand and cache the result
       * here, and volatile makes that swap visible to other threads.
       */
      private volatile Object fileId_;
      /**
       * Either the shared empty LazyStringArrayList or a read-only view, so URLs cannot be changed
       * through a built message.
       */
      private LazyStringList urls_;
      private boolean deleted_;
      private static final Download DEFAULT_INSTANCE = new Download();
      private static final Parser<Download> PARSER = new AbstractParser<Download>() {
         public Download parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new Download(input, extensionRegistry);
         }
      };

      private Download(GeneratedMessageV3.Builder<?> builder) {
         super(builder);
      }

      private Download() {
         this.fileId_ = "";
         this.urls_ = LazyStringArrayList.EMPTY;
         this.deleted_ = false;
      }

      public final UnknownFieldSet getUnknownFields() {
         return this.unknownFields;
      }

      /**
       * Uses the same read loop as the outer message. Tag 10 (1*8+2) is the file id, 18 (2*8+2) is
       * one URL, and 24 (3*8+0) is the varint-encoded deleted flag.
       */
      private Download(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         this();
         if (extensionRegistry == null) {
            throw new NullPointerException();
         } else {
            int mutableBits = 0;
            boolean done = false;
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

            try {
               while(!done) {
                  int tag;
                  switch(tag = input.readTag()) {
                  case 0:
                     done = true;
                     break;
                  case 10:
                     // Invalid UTF-8 makes this read fail instead of storing broken text. A
                     // repeated field 1 overwrites the earlier value, so the last one wins.
                     this.fileId_ = input.readStringRequireUtf8();
                     break;
                  case 18:
                     String url = input.readStringRequireUtf8();
                     // Bit 1 (value 2) of mutableBits guards the URL list, the way bit 0 guards
                     // downloads in the outer message.
                     if ((mutableBits & 2) != 2) {
                        this.urls_ = new LazyStringArrayList();
                        mutableBits |= 2;
                     }

                     this.urls_.add(url);
                     break;
                  case 24:
                     this.deleted_ = input.readBool();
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
               if ((mutableBits & 2) == 2) {
                  // Wraps the collected URLs read-only, whether parsing finished or failed.
                  this.urls_ = this.urls_.getUnmodifiableView();
               }

               this.unknownFields = unknownFieldsBuilder.build();
               this.makeExtensionsImmutable();
            }

         }
      }

      public static final Descriptors.Descriptor getDescriptor() {
         return DownloadFileProto.internal_static_im_file_DownloadFileResp_Download_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return DownloadFileProto.internal_static_im_file_DownloadFileResp_Download_fieldAccessorTable.ensureFieldAccessorsInitialized(Download.class, Download.Builder.class);
      }

      /**
       * If the value is still a ByteString from parsing, decodes it as UTF-8 once and caches the
       * String in its place.
       */
      public String getFileId() {
         Object ref = this.fileId_;
         if (ref instanceof String) {
            return (String)ref;
         } else {
            ByteString bytes = (ByteString)ref;
            String value = bytes.toStringUtf8();
            this.fileId_ = value;
            return value;
         }
      }

      /**
       * Does the reverse conversion: encodes a String to UTF-8 and caches the ByteString, which
       * writeTo and getSerializedSize then reuse.
       */
      public ByteString getFileIdBytes() {
         Object ref = this.fileId_;
         if (ref instanceof String) {
            ByteString bytes = ByteString.copyFromUtf8((String)ref);
            this.fileId_ = bytes;
            return bytes;
         } else {
            return (ByteString)ref;
         }
      }

      public ProtocolStringList getUrlsList() {
         return this.urls_;
      }

      public int getUrlsCount() {
         return this.urls_.size();
      }

      public String getUrls(int index) {
         return (String)this.urls_.get(index);
      }

      public ByteString getUrlsBytes(int index) {
         return this.urls_.getByteString(index);
      }

      public boolean getDeleted() {
         return this.deleted_;
      }

      public final boolean isInitialized() {
         byte initialized = this.memoizedIsInitialized;
         if (initialized == 1) {
            return true;
         } else if (initialized == 0) {
            return false;
         } else {
            this.memoizedIsInitialized = 1;
            return true;
         }
      }

      /**
       * Skips the file id when its encoded bytes are empty and the flag when it is false. A
       * Download holding only defaults therefore writes just its unknown fields.
       */
      public void writeTo(CodedOutputStream output) throws IOException {
         if (!this.getFileIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.fileId_);
         }

         for(int i = 0; i < this.urls_.size(); ++i) {
            // getRaw passes the stored String or ByteString without converting it, and writeString
            // accepts either.
            GeneratedMessageV3.writeString(output, 2, this.urls_.getRaw(i));
         }

         if (this.deleted_) {
            output.writeBool(3, this.deleted_);
         }

         this.unknownFields.writeTo(output);
      }

      /**
       * Example: file id "ab", URLs "x" and "yz", deleted true. The id costs 1+1+2 = 4, the URLs
       * cost (1+1)+(1+2) = 5 data bytes plus 2 tag bytes, and the flag costs 2, for 13 in all.
       */
      public int getSerializedSize() {
         int size = this.memoizedSize;
         if (size != -1) {
            return size;
         } else {
            size = 0;
            if (!this.getFileIdBytes().isEmpty()) {
               size += GeneratedMessageV3.computeStringSize(1, this.fileId_);
            }

            int dataSize = 0;

            for(int i = 0; i < this.urls_.size(); ++i) {
               dataSize += GeneratedMessageV3.computeStringSizeNoTag(this.urls_.getRaw(i));
            }

            size += dataSize;
            // Each URL tag is the single byte 18, so the tags add one byte per URL.
            size += 1 * this.getUrlsList().size();
            if (this.deleted_) {
               size += CodedOutputStream.computeBoolSize(3, this.deleted_);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
         }
      }

      /**
       * Compares the decoded file id, the URL list, the flag and the unknown fields. A String and
       * a ByteString holding the same text compare equal, because getFileId decodes first.
       */
      public boolean equals(Object obj) {
         if (obj == this) {
            return true;
         } else if (!(obj instanceof Download)) {
            return super.equals(obj);
         } else {
            Download other = (Download)obj;
            boolean result = true;
            result = result && this.getFileId().equals(other.getFileId());
            result = result && this.getUrlsList().equals(other.getUrlsList());
            result = result && this.getDeleted() == other.getDeleted();
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
         }
      }

      /**
       * Unlike the URL list, the file id and the flag are mixed in even at their defaults. Each
       * field enters as 37*hash+number, followed by 53*hash plus the value's hash.
       */
      public int hashCode() {
         if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
         } else {
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getFileId().hashCode();
            if (this.getUrlsCount() > 0) {
               hash = 37 * hash + 2;
               hash = 53 * hash + this.getUrlsList().hashCode();
            }

            hash = 37 * hash + 3;
            hash = 53 * hash + Internal.hashBoolean(this.getDeleted());
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
         }
      }

      public static Download parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
         return (Download)PARSER.parseFrom(data);
      }

      public static Download parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (Download)PARSER.parseFrom(data, extensionRegistry);
      }

      public static Download parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return (Download)PARSER.parseFrom(data);
      }

      public static Download parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (Download)PARSER.parseFrom(data, extensionRegistry);
      }

      public static Download parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return (Download)PARSER.parseFrom(data);
      }

      public static Download parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return (Download)PARSER.parseFrom(data, extensionRegistry);
      }

      public static Download parseFrom(InputStream input) throws IOException {
         return (Download)GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static Download parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (Download)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public static Download parseDelimitedFrom(InputStream input) throws IOException {
         return (Download)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static Download parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (Download)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static Download parseFrom(CodedInputStream input) throws IOException {
         return (Download)GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static Download parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return (Download)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public Download.Builder newBuilderForType() {
         return newBuilder();
      }

      public static Download.Builder newBuilder() {
         return DEFAULT_INSTANCE.toBuilder();
      }

      public static Download.Builder newBuilder(Download prototype) {
         return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      public Download.Builder toBuilder() {
         return this == DEFAULT_INSTANCE ? new Download.Builder() : (new Download.Builder()).mergeFrom(this);
      }

      protected Download.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
         Download.Builder builder = new Download.Builder(parent);
         return builder;
      }

      public static Download getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Parser<Download> parser() {
         return PARSER;
      }

      public Parser<Download> getParserForType() {
         return PARSER;
      }

      public Download getDefaultInstanceForType() {
         return DEFAULT_INSTANCE;
      }

      /**
       * Mirrors the message fields. fileId_ again holds a String or a ByteString, and bit 1 (value
       * 2) of bitField0_ marks urls_ as a private mutable list.
       */
      public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<Download.Builder> implements DownloadOrBuilder {
         private int bitField0_;
         private Object fileId_;
         private LazyStringList urls_;
         private boolean deleted_;

         public static final Descriptors.Descriptor getDescriptor() {
            return DownloadFileProto.internal_static_im_file_DownloadFileResp_Download_descriptor;
         }

         protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DownloadFileProto.internal_static_im_file_DownloadFileResp_Download_fieldAccessorTable.ensureFieldAccessorsInitialized(Download.class, Download.Builder.class);
         }

         private Builder() {
            this.fileId_ = "";
            this.urls_ = LazyStringArrayList.EMPTY;
            this.maybeForceBuilderInitialization();
         }

         private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.fileId_ = "";
            this.urls_ = LazyStringArrayList.EMPTY;
            this.maybeForceBuilderInitialization();
         }

         private void maybeForceBuilderInitialization() {
            if (Download.alwaysUseFieldBuilders) {
            }

         }

         /**
          * The mask -3 clears bit 1, because the shared empty list put back here is not owned.
          */
         public Download.Builder clear() {
            super.clear();
            this.fileId_ = "";
            this.urls_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -3;
            this.deleted_ = false;
            return this;
         }

         public Descriptors.Descriptor getDescriptorForType() {
            return DownloadFileProto.internal_static_im_file_DownloadFileResp_Download_descriptor;
         }

         public Download getDefaultInstanceForType() {
            return Download.getDefaultInstance();
         }

         public Download build() {
            Download result = this.buildPartial();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            } else {
               return result;
            }
         }

         /**
          * Passes fileId_ and urls_ to the result without copying. An owned URL list is first
          * wrapped read-only and its bit cleared, so a later edit through this builder copies it.
          */
         public Download buildPartial() {
            Download result = new Download(this);
            result.fileId_ = this.fileId_;
            if ((this.bitField0_ & 2) == 2) {
               this.urls_ = this.urls_.getUnmodifiableView();
               this.bitField0_ &= -3;
            }

            result.urls_ = this.urls_;
            result.deleted_ = this.deleted_;
            result.bitField0_ = 0;
            this.onBuilt();
            return result;
         }

         public Download.Builder clone() {
            return (Download.Builder)super.clone();
         }

         public Download.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Download.Builder)super.setField(field, value);
         }

         public Download.Builder clearField(Descriptors.FieldDescriptor field) {
            return (Download.Builder)super.clearField(field);
         }

         public Download.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Download.Builder)super.clearOneof(oneof);
         }

         public Download.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Download.Builder)super.setRepeatedField(field, index, value);
         }

         public Download.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Download.Builder)super.addRepeatedField(field, value);
         }

         public Download.Builder mergeFrom(Message other) {
            if (other instanceof Download) {
               return this.mergeFrom((Download)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         /**
          * Only non-default values from the other message take effect: a non-empty file id
          * replaces this one, URLs are appended, and deleted is set only when the other's flag is
          * true. Merging a false flag therefore never clears a true one.
          */
         public Download.Builder mergeFrom(Download other) {
            if (other == Download.getDefaultInstance()) {
               return this;
            } else {
               if (!other.getFileId().isEmpty()) {
                  // getFileId above has already decoded the other message's value, so a String is
                  // copied here.
                  this.fileId_ = other.fileId_;
                  this.onChanged();
               }

               if (!other.urls_.isEmpty()) {
                  if (this.urls_.isEmpty()) {
                     // An empty builder list adopts the other message's URL list by reference with
                     // the ownership bit clear, so the next edit copies it.
                     this.urls_ = other.urls_;
                     this.bitField0_ &= -3;
                  } else {
                     this.ensureUrlsIsMutable();
                     this.urls_.addAll(other.urls_);
                  }

                  this.onChanged();
               }

               if (other.getDeleted()) {
                  this.setDeleted(other.getDeleted());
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
          * Parses a whole Download and merges it in. A partial result recovered from a parse error
          * is merged before the error is rethrown.
          */
         public Download.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Download parsedMessage = null;

            try {
               parsedMessage = (Download)Download.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               parsedMessage = (Download)e.getUnfinishedMessage();
               throw e.unwrapIOException();
            } finally {
               if (parsedMessage != null) {
                  this.mergeFrom(parsedMessage);
               }

            }

            return this;
         }

         public String getFileId() {
            Object ref = this.fileId_;
            if (!(ref instanceof String)) {
               ByteString bytes = (ByteString)ref;
               String value = bytes.toStringUtf8();
               this.fileId_ = value;
               return value;
            } else {
               return (String)ref;
            }
         }

         public ByteString getFileIdBytes() {
            Object ref = this.fileId_;
            if (ref instanceof String) {
               ByteString bytes = ByteString.copyFromUtf8((String)ref);
               this.fileId_ = bytes;
               return bytes;
            } else {
               return (ByteString)ref;
            }
         }

         /**
          * Stores the String as given. Encoding to UTF-8 happens later, in getFileIdBytes, when
          * needed.
          */
         public Download.Builder setFileId(String value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               this.fileId_ = value;
               this.onChanged();
               return this;
            }
         }

         /**
          * Restores the default instance's file id, the empty string.
          */
         public Download.Builder clearFileId() {
            this.fileId_ = Download.getDefaultInstance().getFileId();
            this.onChanged();
            return this;
         }

         /**
          * Rejects bytes that are not valid UTF-8 before storing them, so field 1 always holds
          * valid text.
          */
         public Download.Builder setFileIdBytes(ByteString value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               AbstractMessageLite.checkByteStringIsUtf8(value);
               this.fileId_ = value;
               this.onChanged();
               return this;
            }
         }

         /**
          * Copies into a new LazyStringArrayList on the first write after sharing, and sets bit 1.
          */
         private void ensureUrlsIsMutable() {
            if ((this.bitField0_ & 2) != 2) {
               this.urls_ = new LazyStringArrayList(this.urls_);
               this.bitField0_ |= 2;
            }

         }

         /**
          * Returns a read-only view, so callers cannot bypass the copy-on-write guard.
          */
         public ProtocolStringList getUrlsList() {
            return this.urls_.getUnmodifiableView();
         }

         public int getUrlsCount() {
            return this.urls_.size();
         }

         public String getUrls(int index) {
            return (String)this.urls_.get(index);
         }

         public ByteString getUrlsBytes(int index) {
            return this.urls_.getByteString(index);
         }

         /**
          * Replaces the URL at index in the owned copy. A null value throws before the copy is
          * made.
          */
         public Download.Builder setUrls(int index, String value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               this.ensureUrlsIsMutable();
               this.urls_.set(index, value);
               this.onChanged();
               return this;
            }
         }

         public Download.Builder addUrls(String value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               this.ensureUrlsIsMutable();
               this.urls_.add(value);
               this.onChanged();
               return this;
            }
         }

         /**
          * Copies the list first, then appends every string from values in iteration order.
          */
         public Download.Builder addAllUrls(Iterable<String> values) {
            this.ensureUrlsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.urls_);
            this.onChanged();
            return this;
         }

         /**
          * Drops the reference and the ownership bit instead of clearing in place, leaving any
          * built message that shares the old list untouched.
          */
         public Download.Builder clearUrls() {
            this.urls_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -3;
            this.onChanged();
            return this;
         }

         /**
          * Checks UTF-8 before appending. The list keeps the ByteString and converts it when it is
          * read as a String.
          */
         public Download.Builder addUrlsBytes(ByteString value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               AbstractMessageLite.checkByteStringIsUtf8(value);
               this.ensureUrlsIsMutable();
               this.urls_.add(value);
               this.onChanged();
               return this;
            }
         }

         public boolean getDeleted() {
            return this.deleted_;
         }

         /**
          * Stores the flag. False is the default and is left out when the built message is
          * written.
          */
         public Download.Builder setDeleted(boolean value) {
            this.deleted_ = value;
            this.onChanged();
            return this;
         }

         public Download.Builder clearDeleted() {
            this.deleted_ = false;
            this.onChanged();
            return this;
         }

         public final Download.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Download.Builder)super.setUnknownFieldsProto3(unknownFields);
         }

         public final Download.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Download.Builder)super.mergeUnknownFields(unknownFields);
         }
      }
   }

   /**
    * Read-only view shared by Download and Download.Builder, so code that only reads can accept
    * either one.
    */
   public interface DownloadOrBuilder extends MessageOrBuilder {
      String getFileId();

      ByteString getFileIdBytes();

      List<String> getUrlsList();

      int getUrlsCount();

      String getUrls(int index);

      ByteString getUrlsBytes(int index);

      boolean getDeleted();
   }
}
