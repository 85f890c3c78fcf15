/*
 * Defines an immutable protocol buffer message that holds two repeated lists of im.Message, as
 * field 1 and field 2, together with a mutable Builder for it. Bytes enter through the static
 * parse methods. These go through PARSER into the streaming constructor, which fills fresh
 * ArrayLists and then freezes them as unmodifiable lists. Builder.buildPartial is the other way to
 * create an instance: it hands its lists to the new message and clears its own ownership bits, so
 * later builder edits copy the list instead of changing a shared one. Serialized size and hash
 * code are cached in inherited fields after their first computation.
 */
package im.chat;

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

import im.Message;
import im.MessageOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GetMultiMessagesResp extends GeneratedMessageV3 implements GetMultiMessagesRespOrBuilder {
   /**
    * Field 2 with the length-delimited wire type 2 gives the tag 2 << 3 | 2 = 18, which the
    * parsing constructor matches.
    */
   public static final int EXTRA_MESSAGES_FIELD_NUMBER = 2;
   /**
    * Field 1 with wire type 2 gives the tag 1 << 3 | 2 = 10, the value the parsing constructor
    * checks first.
    */
   public static final int MESSAGES_FIELD_NUMBER = 1;
   private static final long serialVersionUID = 0L;
   /**
    * Holds two empty lists. It is what getDefaultInstance returns, the starting point for
    * newBuilder, and the value that Builder.mergeFrom skips at once.
    */
   private static final GetMultiMessagesResp DEFAULT_INSTANCE = new GetMultiMessagesResp();
   /**
    * Every static parseFrom and parseDelimitedFrom overload ends here. parsePartialFrom returns
    * whatever the streaming constructor builds.
    */
   private static final Parser<GetMultiMessagesResp> PARSER = new AbstractParser<GetMultiMessagesResp>() {
      public GetMultiMessagesResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new GetMultiMessagesResp(input, extensionRegistry);
      }
   };
   /**
    * Cache for isInitialized: -1 means not yet checked, 0 means false, 1 means true.
    */
   private byte memoizedIsInitialized = -1;
   /**
    * Either the shared Collections.emptyList or an unmodifiable list set by the parser or by
    * Builder.buildPartial, so readers get no way to change it.
    */
   private List<Message> messages_;
   private List<Message> extraMessages_;

   /**
    * The superclass takes the builder's unknown fields; buildPartial then assigns both lists
    * directly after this returns.
    */
   private GetMultiMessagesResp(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Starts both fields as the shared empty list, so a message with no entries needs no
    * allocation; the parsing constructor replaces a list only when its first entry arrives.
    */
   private GetMultiMessagesResp() {
      this.messages_ = Collections.emptyList();
      this.extraMessages_ = Collections.emptyList();
   }

   /**
    * Reads tags until the end of input, appending each field 1 or field 2 entry in wire order and
    * keeping any other field as an unknown field.
    */
   private GetMultiMessagesResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // Throws NullPointerException at once for a null registry, before any bytes are read.
      extensionRegistry.getClass();
      UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
      boolean done = false;
      // bit 1: messages_ is a fresh mutable list, bit 2: extraMessages_ is a fresh mutable list
      int mutableBitField = 0;

      try {
         while(!done) {
            // readTag returns 0 at the end of the input, which falls through to set done.
            int tag = input.readTag();
            if (tag != 0) {
               // Repeated entries build up in arrival order; for example tags 10, 18, 10 give two
               // messages and one extra message.
               if (tag == 10) {
                  // On the first entry, the shared empty list is swapped for a private ArrayList;
                  // the bit stops any later entry from allocating again.
                  if ((mutableBitField & 1) != 1) {
                     this.messages_ = new ArrayList<>();
                     mutableBitField |= 1;
                  }

                  // readMessage reads the varint length and then a nested Message of exactly that
                  // many bytes, using the same registry.
                  this.messages_.add(input.readMessage(Message.parser(), extensionRegistry));
                  continue;
               }

               if (tag == 18) {
                  if ((mutableBitField & 2) != 2) {
                     this.extraMessages_ = new ArrayList<>();
                     mutableBitField |= 2;
                  }

                  this.extraMessages_.add(input.readMessage(Message.parser(), extensionRegistry));
                  continue;
               }

               // Keeps unrecognized fields so they can be written back out; a false result, such
               // as on an end-group tag, stops the loop.
               if (this.parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                  continue;
               }
            }

            // Reached on tag 0 or when unknown-field handling says to stop.
            done = true;
         }
      } catch (InvalidProtocolBufferException e) {
         // Attaches this partly filled instance, so a caller such as Builder.mergeFrom can still
         // recover the entries read before the failure.
         throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
         // A plain I/O failure is wrapped so that callers see a single exception type that carries
         // the unfinished message.
         throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
      } finally {
         // Runs on success and on failure alike, so even an unfinished message exposes only
         // unmodifiable lists; a field that was never seen keeps the shared empty list.
         if ((mutableBitField & 1) == 1) {
            this.messages_ = Collections.unmodifiableList(this.messages_);
         }

         if ((mutableBitField & 2) == 2) {
            this.extraMessages_ = Collections.unmodifiableList(this.extraMessages_);
         }

         this.unknownFields = unknownFieldsBuilder.build();
         this.makeExtensionsImmutable();
      }

   }

   public static GetMultiMessagesResp getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return ChatProto.internal_static_im_chat_GetMultiMessagesResp_descriptor;
   }

   /**
    * Calling toBuilder on the default instance always yields a fresh, empty Builder.
    */
   public static GetMultiMessagesResp.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * The prototype's lists are merged in, and they are adopted by reference because the new
    * builder starts empty (see mergeFrom below).
    */
   public static GetMultiMessagesResp.Builder newBuilder(GetMultiMessagesResp prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   /**
    * Reads a varint length prefix and then that many bytes, so several messages can be read one
    * after another from a single stream.
    */
   public static GetMultiMessagesResp parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static GetMultiMessagesResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static GetMultiMessagesResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static GetMultiMessagesResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (GetMultiMessagesResp)PARSER.parseFrom(data, extensionRegistry);
   }

   public static GetMultiMessagesResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static GetMultiMessagesResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (GetMultiMessagesResp)PARSER.parseFrom(data, extensionRegistry);
   }

   /**
    * The WithIOException helpers let a stream failure come out as the underlying IOException
    * instead of a wrapped protocol exception.
    */
   public static GetMultiMessagesResp parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static GetMultiMessagesResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static GetMultiMessagesResp parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static GetMultiMessagesResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static GetMultiMessagesResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static GetMultiMessagesResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (GetMultiMessagesResp)PARSER.parseFrom(data, extensionRegistry);
   }

   public static Parser<GetMultiMessagesResp> parser() {
      return PARSER;
   }

   /**
    * Equality is order-sensitive: [a, b] and [b, a] in either field are unequal because
    * List.equals compares by position. Unknown fields must match too.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof GetMultiMessagesResp)) {
         // Other types fall back to the superclass comparison.
         return super.equals(obj);
      } else {
         GetMultiMessagesResp other = (GetMultiMessagesResp)obj;
         boolean messagesEqual;
         if (this.getMessagesList().equals(other.getMessagesList())) {
            messagesEqual = true;
         } else {
            messagesEqual = false;
         }

         boolean extraMessagesEqual;
         // Checked only when the first list already matched, which short-circuits the later
         // comparisons.
         if (messagesEqual && this.getExtraMessagesList().equals(other.getExtraMessagesList())) {
            extraMessagesEqual = true;
         } else {
            extraMessagesEqual = false;
         }

         if (extraMessagesEqual && this.unknownFields.equals(other.unknownFields)) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * An index outside 0 to count-1 throws IndexOutOfBoundsException from List.get.
    */
   public Message getExtraMessages(int index) {
      return this.extraMessages_.get(index);
   }

   public int getExtraMessagesCount() {
      return this.extraMessages_.size();
   }

   public List<Message> getExtraMessagesList() {
      return this.extraMessages_;
   }

   /**
    * Returns the stored Message itself, since a built message keeps no nested builders.
    */
   public MessageOrBuilder getExtraMessagesOrBuilder(int index) {
      return this.extraMessages_.get(index);
   }

   public List<? extends MessageOrBuilder> getExtraMessagesOrBuilderList() {
      return this.extraMessages_;
   }

   public GetMultiMessagesResp getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   public Message getMessages(int index) {
      return this.messages_.get(index);
   }

   public int getMessagesCount() {
      return this.messages_.size();
   }

   public List<Message> getMessagesList() {
      return this.messages_;
   }

   public MessageOrBuilder getMessagesOrBuilder(int index) {
      return this.messages_.get(index);
   }

   public List<? extends MessageOrBuilder> getMessagesOrBuilderList() {
      return this.messages_;
   }

   public Parser<GetMultiMessagesResp> getParserForType() {
      return PARSER;
   }

   /**
    * memoizedSize is -1 until the first call. Each entry costs a one-byte tag, a varint length and
    * its body; a 5-byte Message adds 1 + 1 + 5 = 7.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;

         int i;
         for(i = 0; i < this.messages_.size(); ++i) {
            size += CodedOutputStream.computeMessageSize(1, this.messages_.get(i));
         }

         for(i = 0; i < this.extraMessages_.size(); ++i) {
            size += CodedOutputStream.computeMessageSize(2, this.extraMessages_.get(i));
         }

         // Includes unknown fields so that the total matches exactly what writeTo emits.
         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * memoizedHashCode is 0 until computed. If the result happens to be 0, it is recomputed on each
    * call but is still correct.
    */
   public int hashCode() {
      int result = this.memoizedHashCode;
      if (result != 0) {
         return result;
      } else {
         int hash = 779 + getDescriptor().hashCode();
         result = hash;
         // A field number and its list are mixed in only when the list is non-empty, so an empty
         // field adds nothing, which agrees with equals.
         if (this.getMessagesCount() > 0) {
            result = hash * 37 + 1;
            result = result * 53 + this.getMessagesList().hashCode();
         }

         hash = result;
         if (this.getExtraMessagesCount() > 0) {
            hash = result * 37 + 2;
            hash = hash * 53 + this.getExtraMessagesList().hashCode();
         }

         // Unknown fields are folded in last, matching their part in equals.
         hash = hash * 29 + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * Makes sure the reflective accessor table is bound to this class and Builder before any
    * descriptor-based access.
    */
   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return ChatProto.internal_static_im_chat_GetMultiMessagesResp_fieldAccessorTable.ensureFieldAccessorsInitialized(GetMultiMessagesResp.class, GetMultiMessagesResp.Builder.class);
   }

   /**
    * There are no required fields to check, so the first call caches 1 and every call returns
    * true.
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

   public GetMultiMessagesResp.Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * The parent passed in is told about changes when this builder is nested inside another
    * builder.
    */
   protected GetMultiMessagesResp.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new GetMultiMessagesResp.Builder(parent);
   }

   /**
    * The default instance skips a merge of empty contents; any other instance is copied in through
    * mergeFrom.
    */
   public GetMultiMessagesResp.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new GetMultiMessagesResp.Builder() : (new GetMultiMessagesResp.Builder()).mergeFrom(this);
   }

   /**
    * Writes every field 1 entry, then every field 2 entry, then the unknown fields. This is the
    * same set of items that getSerializedSize counts.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      int i = 0;

      while(true) {
         int j = 0;
         // When messages_ is used up, the inner loop writes the extras and the method returns;
         // until then, each pass writes one field 1 entry.
         if (i >= this.messages_.size()) {
            while(j < this.extraMessages_.size()) {
               output.writeMessage(2, this.extraMessages_.get(j));
               ++j;
            }

            this.unknownFields.writeTo(output);
            return;
         }

         output.writeMessage(1, this.messages_.get(i));
         ++i;
      }
   }

   /**
    * Keeps each list in one of two modes: a plain list with an ownership bit, or a
    * RepeatedFieldBuilderV3 once nested builders are requested. In builder mode the list field is
    * null, so every accessor checks the field builder first.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<GetMultiMessagesResp.Builder> implements GetMultiMessagesRespOrBuilder {
      /**
       * Bit 1 means messages_ is a private ArrayList this builder may change; bit 2 means the same
       * for extraMessages_. A cleared bit means the list may be shared and must be copied before
       * any change.
       */
      private int bitField0_;
      /**
       * Stays null until a nested-builder accessor is called or alwaysUseFieldBuilders forces it.
       */
      private RepeatedFieldBuilderV3<Message, Message.Builder, MessageOrBuilder> extraMessagesBuilder_;
      private RepeatedFieldBuilderV3<Message, Message.Builder, MessageOrBuilder> messagesBuilder_;
      private List<Message> messages_;
      private List<Message> extraMessages_;

      private Builder() {
         this.messages_ = Collections.emptyList();
         this.extraMessages_ = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.messages_ = Collections.emptyList();
         this.extraMessages_ = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      /**
       * Copy-on-write: the first change copies the current contents into a new ArrayList and sets
       * the bit. Without it, add would throw on emptyList or would change a list held by a built
       * or merged message.
       */
      private void ensureExtraMessagesIsMutable() {
         if ((this.bitField0_ & 2) != 2) {
            this.extraMessages_ = new ArrayList<>(this.extraMessages_);
            this.bitField0_ |= 2;
         }

      }

      private void ensureMessagesIsMutable() {
         if ((this.bitField0_ & 1) != 1) {
            this.messages_ = new ArrayList<>(this.messages_);
            this.bitField0_ |= 1;
         }

      }

      public static final Descriptors.Descriptor getDescriptor() {
         return ChatProto.internal_static_im_chat_GetMultiMessagesResp_descriptor;
      }

      /**
       * Switches the field to builder mode. The ownership flag tells RepeatedFieldBuilderV3
       * whether it may take the list as it is. The list field is then nulled because the field
       * builder now holds the contents.
       */
      private RepeatedFieldBuilderV3<Message, Message.Builder, MessageOrBuilder> getExtraMessagesFieldBuilder() {
         if (this.extraMessagesBuilder_ == null) {
            boolean isMutable;
            if ((this.bitField0_ & 2) == 2) {
               isMutable = true;
            } else {
               isMutable = false;
            }

            this.extraMessagesBuilder_ = new RepeatedFieldBuilderV3<>(this.extraMessages_, isMutable, this.getParentForChildren(), this.isClean());
            this.extraMessages_ = null;
         }

         return this.extraMessagesBuilder_;
      }

      private RepeatedFieldBuilderV3<Message, Message.Builder, MessageOrBuilder> getMessagesFieldBuilder() {
         if (this.messagesBuilder_ == null) {
            boolean isMutable;
            if ((this.bitField0_ & 1) == 1) {
               isMutable = true;
            } else {
               isMutable = false;
            }

            this.messagesBuilder_ = new RepeatedFieldBuilderV3<>(this.messages_, isMutable, this.getParentForChildren(), this.isClean());
            this.messages_ = null;
         }

         return this.messagesBuilder_;
      }

      /**
       * When the library flag alwaysUseFieldBuilders is set, both fields start in builder mode at
       * construction.
       */
      private void maybeForceBuilderInitialization() {
         if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            this.getMessagesFieldBuilder();
            this.getExtraMessagesFieldBuilder();
         }

      }

      /**
       * In list mode, all values are appended to the privately owned list; in builder mode, the
       * field builder takes them.
       */
      public GetMultiMessagesResp.Builder addAllExtraMessages(Iterable<? extends Message> values) {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         if (fieldBuilder == null) {
            this.ensureExtraMessagesIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.extraMessages_);
            // onChanged marks this builder as changed and notifies any parent builder.
            this.onChanged();
         } else {
            fieldBuilder.addAllMessages(values);
         }

         return this;
      }

      public GetMultiMessagesResp.Builder addAllMessages(Iterable<? extends Message> values) {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         if (fieldBuilder == null) {
            this.ensureMessagesIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.messages_);
            this.onChanged();
         } else {
            fieldBuilder.addAllMessages(values);
         }

         return this;
      }

      public GetMultiMessagesResp.Builder addExtraMessages(int index, Message value) {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         if (fieldBuilder == null) {
            // Fails with NullPointerException on a null value before the list is copied or
            // changed.
            value.getClass();
            this.ensureExtraMessagesIsMutable();
            this.extraMessages_.add(index, value);
            this.onChanged();
         } else {
            fieldBuilder.addMessage(index, value);
         }

         return this;
      }

      public GetMultiMessagesResp.Builder addExtraMessages(Message value) {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         if (fieldBuilder == null) {
            value.getClass();
            this.ensureExtraMessagesIsMutable();
            this.extraMessages_.add(value);
            this.onChanged();
         } else {
            fieldBuilder.addMessage(value);
         }

         return this;
      }

      /**
       * The given builder is built right away, so later edits to it do not reach the stored entry.
       */
      public GetMultiMessagesResp.Builder addExtraMessages(int index, Message.Builder builderForValue) {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         if (fieldBuilder == null) {
            this.ensureExtraMessagesIsMutable();
            this.extraMessages_.add(index, builderForValue.build());
            this.onChanged();
         } else {
            fieldBuilder.addMessage(index, builderForValue.build());
         }

         return this;
      }

      public GetMultiMessagesResp.Builder addExtraMessages(Message.Builder builderForValue) {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         if (fieldBuilder == null) {
            this.ensureExtraMessagesIsMutable();
            this.extraMessages_.add(builderForValue.build());
            this.onChanged();
         } else {
            fieldBuilder.addMessage(builderForValue.build());
         }

         return this;
      }

      /**
       * Forces builder mode and appends a default entry. The returned builder edits that entry in
       * place within this builder.
       */
      public Message.Builder addExtraMessagesBuilder() {
         return (Message.Builder)this.getExtraMessagesFieldBuilder().addBuilder(Message.getDefaultInstance());
      }

      public Message.Builder addExtraMessagesBuilder(int index) {
         return (Message.Builder)this.getExtraMessagesFieldBuilder().addBuilder(index, Message.getDefaultInstance());
      }

      public GetMultiMessagesResp.Builder addMessages(int index, Message value) {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         if (fieldBuilder == null) {
            value.getClass();
            this.ensureMessagesIsMutable();
            this.messages_.add(index, value);
            this.onChanged();
         } else {
            fieldBuilder.addMessage(index, value);
         }

         return this;
      }

      public GetMultiMessagesResp.Builder addMessages(Message value) {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         if (fieldBuilder == null) {
            value.getClass();
            this.ensureMessagesIsMutable();
            this.messages_.add(value);
            this.onChanged();
         } else {
            fieldBuilder.addMessage(value);
         }

         return this;
      }

      public GetMultiMessagesResp.Builder addMessages(int index, Message.Builder builderForValue) {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         if (fieldBuilder == null) {
            this.ensureMessagesIsMutable();
            this.messages_.add(index, builderForValue.build());
            this.onChanged();
         } else {
            fieldBuilder.addMessage(index, builderForValue.build());
         }

         return this;
      }

      public GetMultiMessagesResp.Builder addMessages(Message.Builder builderForValue) {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         if (fieldBuilder == null) {
            this.ensureMessagesIsMutable();
            this.messages_.add(builderForValue.build());
            this.onChanged();
         } else {
            fieldBuilder.addMessage(builderForValue.build());
         }

         return this;
      }

      public Message.Builder addMessagesBuilder() {
         return (Message.Builder)this.getMessagesFieldBuilder().addBuilder(Message.getDefaultInstance());
      }

      public Message.Builder addMessagesBuilder(int index) {
         return (Message.Builder)this.getMessagesFieldBuilder().addBuilder(index, Message.getDefaultInstance());
      }

      /**
       * isInitialized always succeeds for this message, so the exception branch is not reached by
       * the shown code.
       */
      public GetMultiMessagesResp build() {
         GetMultiMessagesResp result = this.buildPartial();
         if (result.isInitialized()) {
            return result;
         } else {
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
         }
      }

      /**
       * Moves both lists into a new message. A plain list is frozen and its ownership bit cleared,
       * so the builder and the result share only an unmodifiable list.
       */
      public GetMultiMessagesResp buildPartial() {
         GetMultiMessagesResp result = new GetMultiMessagesResp(this);
         int fromBitField = this.bitField0_;
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         if (fieldBuilder == null) {
            if ((fromBitField & 1) == 1) {
               // Example: add a, then build, so the result holds [a]; a later add of b copies [a]
               // through ensureMessagesIsMutable, and the result stays [a].
               this.messages_ = Collections.unmodifiableList(this.messages_);
               this.bitField0_ &= -2;
            }

            result.messages_ = this.messages_;
         } else {
            // In builder mode, the field builder builds each nested entry and returns the
            // resulting list.
            result.messages_ = fieldBuilder.build();
         }

         fieldBuilder = this.extraMessagesBuilder_;
         if (fieldBuilder == null) {
            if ((this.bitField0_ & 2) == 2) {
               this.extraMessages_ = Collections.unmodifiableList(this.extraMessages_);
               this.bitField0_ &= -3;
            }

            result.extraMessages_ = this.extraMessages_;
         } else {
            result.extraMessages_ = fieldBuilder.build();
         }

         this.onBuilt();
         return result;
      }

      /**
       * Resets both fields. A field builder that exists is emptied in place, not discarded, so
       * builder mode persists.
       */
      public GetMultiMessagesResp.Builder clear() {
         super.clear();
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         if (fieldBuilder == null) {
            this.messages_ = Collections.emptyList();
            this.bitField0_ &= -2;
         } else {
            fieldBuilder.clear();
         }

         fieldBuilder = this.extraMessagesBuilder_;
         if (fieldBuilder == null) {
            this.extraMessages_ = Collections.emptyList();
            this.bitField0_ &= -3;
         } else {
            fieldBuilder.clear();
         }

         return this;
      }

      /**
       * Puts back the shared empty list and clears the ownership bit, so the next add allocates a
       * new list.
       */
      public GetMultiMessagesResp.Builder clearExtraMessages() {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         if (fieldBuilder == null) {
            this.extraMessages_ = Collections.emptyList();
            this.bitField0_ &= -3;
            this.onChanged();
         } else {
            fieldBuilder.clear();
         }

         return this;
      }

      public GetMultiMessagesResp.Builder clearField(Descriptors.FieldDescriptor field) {
         return (GetMultiMessagesResp.Builder)super.clearField(field);
      }

      public GetMultiMessagesResp.Builder clearMessages() {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         if (fieldBuilder == null) {
            this.messages_ = Collections.emptyList();
            this.bitField0_ &= -2;
            this.onChanged();
         } else {
            fieldBuilder.clear();
         }

         return this;
      }

      public GetMultiMessagesResp.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (GetMultiMessagesResp.Builder)super.clearOneof(oneof);
      }

      public GetMultiMessagesResp.Builder clone() {
         return (GetMultiMessagesResp.Builder)super.clone();
      }

      public GetMultiMessagesResp getDefaultInstanceForType() {
         return GetMultiMessagesResp.getDefaultInstance();
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return ChatProto.internal_static_im_chat_GetMultiMessagesResp_descriptor;
      }

      /**
       * Each builder getter branches on the mode: it reads the plain list when no field builder
       * exists, and the field builder otherwise.
       */
      public Message getExtraMessages(int index) {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         return fieldBuilder == null ? this.extraMessages_.get(index) : (Message)fieldBuilder.getMessage(index);
      }

      public Message.Builder getExtraMessagesBuilder(int index) {
         return (Message.Builder)this.getExtraMessagesFieldBuilder().getBuilder(index);
      }

      public List<Message.Builder> getExtraMessagesBuilderList() {
         return this.getExtraMessagesFieldBuilder().getBuilderList();
      }

      public int getExtraMessagesCount() {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         return fieldBuilder == null ? this.extraMessages_.size() : fieldBuilder.getCount();
      }

      /**
       * The plain list is wrapped so that callers cannot change the builder's storage through the
       * returned list.
       */
      public List<Message> getExtraMessagesList() {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         List list;
         if (fieldBuilder == null) {
            list = Collections.unmodifiableList(this.extraMessages_);
         } else {
            list = fieldBuilder.getMessageList();
         }

         return list;
      }

      public MessageOrBuilder getExtraMessagesOrBuilder(int index) {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         return fieldBuilder == null ? this.extraMessages_.get(index) : (MessageOrBuilder)fieldBuilder.getMessageOrBuilder(index);
      }

      public List<? extends MessageOrBuilder> getExtraMessagesOrBuilderList() {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         List list;
         if (fieldBuilder != null) {
            list = fieldBuilder.getMessageOrBuilderList();
         } else {
            list = Collections.unmodifiableList(this.extraMessages_);
         }

         return list;
      }

      public Message getMessages(int index) {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         return fieldBuilder == null ? this.messages_.get(index) : (Message)fieldBuilder.getMessage(index);
      }

      /**
       * Requesting an entry's builder switches the field to builder mode permanently for this
       * builder.
       */
      public Message.Builder getMessagesBuilder(int index) {
         return (Message.Builder)this.getMessagesFieldBuilder().getBuilder(index);
      }

      public List<Message.Builder> getMessagesBuilderList() {
         return this.getMessagesFieldBuilder().getBuilderList();
      }

      public int getMessagesCount() {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         return fieldBuilder == null ? this.messages_.size() : fieldBuilder.getCount();
      }

      public List<Message> getMessagesList() {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         List list;
         if (fieldBuilder == null) {
            list = Collections.unmodifiableList(this.messages_);
         } else {
            list = fieldBuilder.getMessageList();
         }

         return list;
      }

      public MessageOrBuilder getMessagesOrBuilder(int index) {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         return fieldBuilder == null ? this.messages_.get(index) : (MessageOrBuilder)fieldBuilder.getMessageOrBuilder(index);
      }

      public List<? extends MessageOrBuilder> getMessagesOrBuilderList() {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         List list;
         if (fieldBuilder != null) {
            list = fieldBuilder.getMessageOrBuilderList();
         } else {
            list = Collections.unmodifiableList(this.messages_);
         }

         return list;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return ChatProto.internal_static_im_chat_GetMultiMessagesResp_fieldAccessorTable.ensureFieldAccessorsInitialized(GetMultiMessagesResp.class, GetMultiMessagesResp.Builder.class);
      }

      public final boolean isInitialized() {
         return true;
      }

      /**
       * If parsing fails, the entries read before the failure are still merged by the finally
       * block, and then the exception is rethrown.
       */
      public GetMultiMessagesResp.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         GetMultiMessagesResp parsedMessage = null;

         try {
            parsedMessage = GetMultiMessagesResp.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (GetMultiMessagesResp)e.getUnfinishedMessage();
            // Rethrows the underlying IOException when the failure came from the stream, otherwise
            // the protocol exception itself.
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      /**
       * Other message types go through the superclass's reflective, descriptor-driven merge.
       */
      public GetMultiMessagesResp.Builder mergeFrom(com.google.protobuf.Message other) {
         if (other instanceof GetMultiMessagesResp) {
            return this.mergeFrom((GetMultiMessagesResp)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Appends the other message's entries after the existing ones in each field, then merges its
       * unknown fields.
       */
      public GetMultiMessagesResp.Builder mergeFrom(GetMultiMessagesResp other) {
         if (other == GetMultiMessagesResp.getDefaultInstance()) {
            return this;
         } else {
            RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
            RepeatedFieldBuilderV3<Message, Message.Builder, MessageOrBuilder> extraFieldBuilder;
            if (fieldBuilder == null) {
               if (!other.messages_.isEmpty()) {
                  // An empty builder list adopts the other message's list by reference and clears
                  // the bit. Example: this is empty and other holds [x, y]; a later addMessages(z)
                  // copies first and gives [x, y, z], leaving other unchanged.
                  if (this.messages_.isEmpty()) {
                     this.messages_ = other.messages_;
                     this.bitField0_ &= -2;
                  } else {
                     this.ensureMessagesIsMutable();
                     this.messages_.addAll(other.messages_);
                  }

                  this.onChanged();
               }
            } else if (!other.messages_.isEmpty()) {
               // An empty field builder is discarded, and the field drops back to list mode
               // holding the other message's list; a new field builder is made only when the flag
               // requires it.
               if (this.messagesBuilder_.isEmpty()) {
                  this.messagesBuilder_.dispose();
                  this.messagesBuilder_ = null;
                  this.messages_ = other.messages_;
                  this.bitField0_ &= -2;
                  if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                     fieldBuilder = this.getMessagesFieldBuilder();
                  } else {
                     fieldBuilder = null;
                  }

                  this.messagesBuilder_ = fieldBuilder;
               } else {
                  // A non-empty field builder keeps its entries and appends the other message's
                  // entries.
                  this.messagesBuilder_.addAllMessages(other.messages_);
               }
            }

            fieldBuilder = this.extraMessagesBuilder_;
            if (fieldBuilder == null) {
               if (!other.extraMessages_.isEmpty()) {
                  if (this.extraMessages_.isEmpty()) {
                     this.extraMessages_ = other.extraMessages_;
                     this.bitField0_ &= -3;
                  } else {
                     this.ensureExtraMessagesIsMutable();
                     this.extraMessages_.addAll(other.extraMessages_);
                  }

                  this.onChanged();
               }
            } else if (!other.extraMessages_.isEmpty()) {
               if (fieldBuilder.isEmpty()) {
                  this.extraMessagesBuilder_.dispose();
                  this.extraMessagesBuilder_ = null;
                  this.extraMessages_ = other.extraMessages_;
                  this.bitField0_ &= -3;
                  if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                     extraFieldBuilder = this.getExtraMessagesFieldBuilder();
                  } else {
                     extraFieldBuilder = null;
                  }

                  this.extraMessagesBuilder_ = extraFieldBuilder;
               } else {
                  this.extraMessagesBuilder_.addAllMessages(other.extraMessages_);
               }
            }

            // Unknown fields from the other message are combined with this builder's own.
            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      public final GetMultiMessagesResp.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (GetMultiMessagesResp.Builder)super.mergeUnknownFields(unknownFields);
      }

      /**
       * Copies first if the list is shared; an out-of-range index throws IndexOutOfBoundsException
       * from the list.
       */
      public GetMultiMessagesResp.Builder removeExtraMessages(int index) {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         if (fieldBuilder == null) {
            this.ensureExtraMessagesIsMutable();
            this.extraMessages_.remove(index);
            this.onChanged();
         } else {
            fieldBuilder.remove(index);
         }

         return this;
      }

      public GetMultiMessagesResp.Builder removeMessages(int index) {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         if (fieldBuilder == null) {
            this.ensureMessagesIsMutable();
            this.messages_.remove(index);
            this.onChanged();
         } else {
            fieldBuilder.remove(index);
         }

         return this;
      }

      /**
       * Goes through the proto3 unknown-field setter of the superclass.
       */
      public final GetMultiMessagesResp.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return (GetMultiMessagesResp.Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      /**
       * Replaces an existing position only, so the index must be within 0 to count-1; a null value
       * is rejected first in list mode.
       */
      public GetMultiMessagesResp.Builder setExtraMessages(int index, Message value) {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         if (fieldBuilder == null) {
            value.getClass();
            this.ensureExtraMessagesIsMutable();
            this.extraMessages_.set(index, value);
            this.onChanged();
         } else {
            fieldBuilder.setMessage(index, value);
         }

         return this;
      }

      public GetMultiMessagesResp.Builder setExtraMessages(int index, Message.Builder builderForValue) {
         RepeatedFieldBuilderV3 fieldBuilder = this.extraMessagesBuilder_;
         if (fieldBuilder == null) {
            this.ensureExtraMessagesIsMutable();
            this.extraMessages_.set(index, builderForValue.build());
            this.onChanged();
         } else {
            fieldBuilder.setMessage(index, builderForValue.build());
         }

         return this;
      }

      public GetMultiMessagesResp.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (GetMultiMessagesResp.Builder)super.setField(field, value);
      }

      public GetMultiMessagesResp.Builder setMessages(int index, Message value) {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         if (fieldBuilder == null) {
            value.getClass();
            this.ensureMessagesIsMutable();
            this.messages_.set(index, value);
            this.onChanged();
         } else {
            fieldBuilder.setMessage(index, value);
         }

         return this;
      }

      public GetMultiMessagesResp.Builder setMessages(int index, Message.Builder builderForValue) {
         RepeatedFieldBuilderV3 fieldBuilder = this.messagesBuilder_;
         if (fieldBuilder == null) {
            this.ensureMessagesIsMutable();
            this.messages_.set(index, builderForValue.build());
            this.onChanged();
         } else {
            fieldBuilder.setMessage(index, builderForValue.build());
         }

         return this;
      }

      /**
       * Reflective set of one element of a repeated field, identified by descriptor.
       */
      public GetMultiMessagesResp.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (GetMultiMessagesResp.Builder)super.setRepeatedField(field, index, value);
      }
   }
}
