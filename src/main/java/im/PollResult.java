/*
 * Encodes, decodes and builds a protobuf message with a UTF-8 string id, a bytes field, several
 * boolean and integer scalars, four repeated int32 lists and a repeated nested Voters message,
 * which itself holds one int32 list, an int64 and a boolean. Bytes enter through the static
 * parseFrom overloads and PARSER, which call the private stream constructors; those constructors
 * read tagged fields in a loop, gather repeated values into private lists and freeze them in a
 * finally block. Each Builder collects values field by field, or merges whole messages by
 * appending lists and overwriting only non-default scalars. buildPartial hands the builder's lists
 * to the new message and gives up ownership of them, so the next change on the builder copies
 * first. writeTo calls getSerializedSize before writing, because that call stores the byte counts
 * that writeTo emits as length prefixes for the packed lists.
 */
package im;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Message fields use numbers 1 and 3 to 13. No field has number 2, so a number-2 field in the
 * input is parsed as an unknown field and kept in unknownFields. Every list the class exposes is
 * either a shared empty list or an unmodifiable wrapper, so a message does not change after it is
 * built or parsed.
 */
public final class PollResult extends GeneratedMessageV3 implements PollResultOrBuilder {


   /**
    * Nested message with a packed repeated int32 under field 1, an int64 under field 2 and a bool
    * under field 3. As with the outer message, a zero offset or a false hasRemaining is treated as
    * unset: nothing is written for it, and reading it gives that default value.
    */
   public static final class Voters extends GeneratedMessageV3 implements VotersOrBuilder {



      @Override
      public Parser<Voters> getParserForType() {
        return PARSER;
      }



      @Override
      public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
      }

      private int bitField0_;

      private Voters(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
         super(builder);
      }

      /**
       * Sets every field to its default. Both DEFAULT_INSTANCE and the parsing constructor start
       * from here, the latter through this(), so any field the input never mentions keeps these
       * values.
       */
      private Voters() {
         users_ = Collections.emptyList();
         offset_ = 0L;
         hasRemaining_ = false;
      }

      /**
       * Decodes one Voters from the stream. It reads tags until readTag returns 0, which happens
       * at end of input or at the current push limit, or until parseUnknownFieldProto3 returns
       * false, which it does for an end-group tag.
       */
      private Voters(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException {
         this();
         // A null registry is rejected here, before any bytes are consumed.
         if (extensionRegistry == null) {
            throw new NullPointerException();
         }
         // Bit 0x1 is set once users_ has been swapped for a private ArrayList during this parse.
         // Later elements then append to that list, and the finally block knows it must wrap it.
         int mutable_bitField0_ = 0;
         com.google.protobuf.UnknownFieldSet.Builder unknownFields =
                 com.google.protobuf.UnknownFieldSet.newBuilder();
         try {
            boolean done = false;
            while (!done) {
               // A tag is the field number shifted left by three, ORed with the wire type. For
               // example, 8 is 1<<3|0 (field 1 as a single varint), 10 is 1<<3|2 (field 1 as a
               // length-delimited packed block), and 16 and 24 are fields 2 and 3 as varints.
               int tag = input.readTag();
               switch (tag) {
                  case 0:
                     done = true;
                     break;
                  // Unpacked form: each occurrence carries one int32 and appends it. This case and
                  // case 10 fill the same list, so input that mixes both encodings keeps its
                  // order.
                  case 8: {
                     if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                        users_ = new java.util.ArrayList<Integer>();
                        mutable_bitField0_ |= 0x00000001;
                     }
                     users_.add(input.readInt32());
                     break;
                  }
                  // Packed form: a varint byte length followed by bare varints. pushLimit makes
                  // getBytesUntilLimit count down to the end of this block, which ends the inner
                  // loop exactly there.
                  case 10: {
                     int length = input.readRawVarint32();
                     int limit = input.pushLimit(length);

                     // The list is allocated only if the block has bytes, so a zero-length packed
                     // block leaves the shared empty list in place and the ownership bit unset.
                     if (!((mutable_bitField0_ & 0x00000001) == 0x00000001) && input.getBytesUntilLimit() > 0) {
                        users_ = new java.util.ArrayList<Integer>();
                        mutable_bitField0_ |= 0x00000001;
                     }
                     while (input.getBytesUntilLimit() > 0) {
                        users_.add(input.readInt32());
                     }

                     // Restores the enclosing limit. If it were left out, the bytes after this
                     // block would look like end of input and the remaining fields would be lost.
                     input.popLimit(limit);
                     break;
                  }
                  case 16: {

                     // A scalar that appears more than once is overwritten, so the last occurrence
                     // wins.
                     offset_ = input.readInt64();
                     break;
                  }
                  case 24: {

                     hasRemaining_ = input.readBool();
                     break;
                  }
                  // Unrecognised tags are copied into unknownFields, and writeTo writes them back
                  // out, so fields this code does not know survive a parse and re-serialise.
                  default: {
                     if (!parseUnknownFieldProto3(
                             input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                     }
                     break;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // Attaches this partly filled object to the exception. Builder.mergeFrom can then
            // merge the fields read before the failure.
            throw e.setUnfinishedMessage(this);
         } catch (java.io.IOException e) {
            // Plain I/O errors are wrapped so that callers only ever see
            // InvalidProtocolBufferException from this constructor.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
         } finally {
            // Runs on success and on failure alike, so even the unfinished message attached to an
            // exception exposes only an unmodifiable users list.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
               users_ = Collections.unmodifiableList(users_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
         }
      }

      public static final com.google.protobuf.Descriptors.Descriptor
         getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_PollResult_Voters_descriptor;
      }

      public static final int USERS_FIELD_NUMBER = 1;
      /**
       * Either the shared empty list or an unmodifiable wrapper; callers receive it directly from
       * getUsersList.
       */
      private List<Integer> users_;
      @Override
      public List<Integer> getUsersList() {
         return users_;
      }
      @Override
      public int getUsersCount() {
         return users_.size();
      }
      @Override
      public int getUsers(int index) {
         return users_.get(index);
      }
      public static final int OFFSET_FIELD_NUMBER = 2;
      private long offset_;
      @Override
      public long getOffset() {
         return offset_;
      }

      public static final int HAS_REMAINING_FIELD_NUMBER = 3;
      private boolean hasRemaining_;
      @Override
      public boolean getHasRemaining() {
         return hasRemaining_;
      }

      /**
       * Cache for isInitialized: -1 means not yet computed, 0 means false and 1 means true. Voters
       * has no required fields, so the first call stores 1.
       */
      private byte memoizedIsInitialized = -1;
      @Override
      public final boolean isInitialized() {
         byte isInitialized = memoizedIsInitialized;
         if (isInitialized == 1) return true;
         if (isInitialized == 0) return false;

         memoizedIsInitialized = 1;
         return true;
      }

      @Override
      public void writeTo(CodedOutputStream output)
                          throws IOException {
         // Called for its side effect: it fills usersMemoizedSerializedSize, which is written just
         // below as the length of the packed block. Without it, the first write of a fresh message
         // would emit -1 as the length.
         getSerializedSize();
         // An empty list writes nothing. Otherwise the output is tag byte 10, then the payload
         // length, then the bare values. For users [1, 300] that is 10, 3, 1, 172, 2, since 300
         // encodes as the two varint bytes 172 and 2.
         if (getUsersList().size() > 0) {
            output.writeUInt32NoTag(10);
            output.writeUInt32NoTag(usersMemoizedSerializedSize);
         }
         for (int i = 0; i < users_.size(); i++) {
            output.writeInt32NoTag(users_.get(i));
         }
         // Non-default scalars only: an offset of 0 or a false flag costs no bytes and reads back
         // as the same default.
         if (offset_ != 0) {
            output.writeInt64(2, offset_);
         }
         if (hasRemaining_ != false) {
            output.writeBool(3, hasRemaining_);
         }
         unknownFields.writeTo(output);
      }

      /**
       * Byte count of the packed users values alone, without the tag and length prefix. It stays
       * -1 until getSerializedSize first runs.
       */
      private int usersMemoizedSerializedSize = -1;
      @Override
      public int getSerializedSize() {
         // memoizedSize is -1 until the first computation. Because the message cannot change
         // afterwards, the cached total and the per-list counts stay valid.
         int size = memoizedSize;
         if (size != -1) return size;

         size = 0;
         {
            // Sums the varint size of each element. A value from 0 to 127 takes one byte, and a
            // negative int32 takes ten because it is sign-extended to 64 bits. For [1, 300],
            // dataSize is 1 + 2 = 3.
            int dataSize = 0;
            for (int i = 0; i < users_.size(); i++) {
               dataSize += CodedOutputStream
                 .computeInt32SizeNoTag(users_.get(i));
            }
            size += dataSize;
            if (!getUsersList().isEmpty()) {
               // One byte for tag 10, plus the varint size of dataSize for the length prefix. For
               // [1, 300] the total is 3 + 1 + 1 = 5. An empty list adds nothing.
               size += 1;
               size += com.google.protobuf.CodedOutputStream
                 .computeInt32SizeNoTag(dataSize);
            }
            usersMemoizedSerializedSize = dataSize;
         }
         if (offset_ != 0) {
            size += CodedOutputStream
              .computeInt64Size(2, offset_);
         }
         if (hasRemaining_ != false) {
            size += CodedOutputStream
              .computeBoolSize(3, hasRemaining_);
         }
         size += unknownFields.getSerializedSize();
         memoizedSize = size;
         return size;
      }

      @Override
      public boolean equals(final Object obj) {
         if (obj == this) {
          return true;
         }
         // Objects of another class are handed to the superclass equals. Two Voters are equal only
         // if their users lists, offset, hasRemaining and unknown fields all match, so messages
         // that differ only in unknown data are not equal.
         if (!(obj instanceof Voters)) {
            return super.equals(obj);
         }
         Voters other = (Voters) obj;

         boolean result = true;
         result = result && getUsersList()
             .equals(other.getUsersList());
         result = result && (getOffset()
             == other.getOffset());
         result = result && (getHasRemaining()
             == other.getHasRemaining());
         result = result && unknownFields.equals(other.unknownFields);
         return result;
      }

      @Override
      public int hashCode() {
         // A cached value of 0 counts as not yet computed, so a hash that works out to exactly 0
         // is recomputed on every call.
         if (memoizedHashCode != 0) {
          return memoizedHashCode;
         }
         int hash = 41;
         hash = (19 * hash) + getDescriptor().hashCode();
         // An empty users list is left out of the hash, just as it is left out of the wire form.
         // Offset and hasRemaining are always mixed in, even at their defaults.
         if (getUsersCount() > 0) {
            hash = (37 * hash) + USERS_FIELD_NUMBER;
            hash = (53 * hash) + getUsersList().hashCode();
         }
         hash = (37 * hash) + OFFSET_FIELD_NUMBER;
         hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
             getOffset());
         hash = (37 * hash) + HAS_REMAINING_FIELD_NUMBER;
         hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
             getHasRemaining());
         hash = (29 * hash) + unknownFields.hashCode();
         memoizedHashCode = hash;
         return hash;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_PollResult_Voters_fieldAccessorTable
                 .ensureFieldAccessorsInitialized(
                         Voters.class, Builder.class);
      }


      @Override
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder() {
         // Since toBuilder returns a plain new Builder when called on the default instance, this
         // yields an empty builder.
         return DEFAULT_INSTANCE.toBuilder();
      }
      public static Builder newBuilder(Voters prototype) {
         return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }
      @Override
      public Builder toBuilder() {
         // For a non-default message, the builder is filled through mergeFrom. Its lists start out
         // shared with this message and are copied only when the builder first changes them.
         return this == DEFAULT_INSTANCE
             ? new Builder() : new Builder().mergeFrom(this);
      }

      @Override
      protected Builder newBuilderForType(
              BuilderParent parent) {
         Builder builder = new Builder(parent);
         return builder;
      }

      /**
       * Every parseFrom overload delegates to PARSER. The byte-array, ByteBuffer and ByteString
       * forms throw InvalidProtocolBufferException. The stream forms go through
       * parseWithIOException, so read errors reach the caller as IOException.
       */
      public static Voters parseFrom(java.nio.ByteBuffer data)
              throws com.google.protobuf.InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }
      public static Voters parseFrom(
              java.nio.ByteBuffer data,
              com.google.protobuf.ExtensionRegistryLite extensionRegistry)
              throws com.google.protobuf.InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }
      public static Voters parseFrom(com.google.protobuf.ByteString data)
              throws com.google.protobuf.InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }
      public static Voters parseFrom(
              com.google.protobuf.ByteString data,
              com.google.protobuf.ExtensionRegistryLite extensionRegistry)
              throws com.google.protobuf.InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }
      public static Voters parseFrom(byte[] data)
              throws com.google.protobuf.InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
      }
      public static Voters parseFrom(
              byte[] data,
              com.google.protobuf.ExtensionRegistryLite extensionRegistry)
              throws com.google.protobuf.InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
      }
      public static Voters parseFrom(java.io.InputStream input)
              throws java.io.IOException {
         return com.google.protobuf.GeneratedMessageV3
                 .parseWithIOException(PARSER, input);
      }
      public static Voters parseFrom(
              java.io.InputStream input,
              com.google.protobuf.ExtensionRegistryLite extensionRegistry)
              throws java.io.IOException {
         return com.google.protobuf.GeneratedMessageV3
                 .parseWithIOException(PARSER, input, extensionRegistry);
      }
      /**
       * Reads a varint length prefix and then exactly that many bytes, so several messages can
       * follow each other on one stream. It returns null when the stream is already at its end.
       */
      public static Voters parseDelimitedFrom(java.io.InputStream input)
              throws java.io.IOException {
         return com.google.protobuf.GeneratedMessageV3
                 .parseDelimitedWithIOException(PARSER, input);
      }
      public static Voters parseDelimitedFrom(
              java.io.InputStream input,
              com.google.protobuf.ExtensionRegistryLite extensionRegistry)
              throws java.io.IOException {
         return com.google.protobuf.GeneratedMessageV3
                 .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }
      public static Voters parseFrom(
              com.google.protobuf.CodedInputStream input)
              throws java.io.IOException {
         return com.google.protobuf.GeneratedMessageV3
                 .parseWithIOException(PARSER, input);
      }
      public static Voters parseFrom(
              com.google.protobuf.CodedInputStream input,
              com.google.protobuf.ExtensionRegistryLite extensionRegistry)
              throws java.io.IOException {
         return com.google.protobuf.GeneratedMessageV3
                 .parseWithIOException(PARSER, input, extensionRegistry);
      }

      private static final long serialVersionUID = 0L;
      @Override
      public Voters getDefaultInstanceForType() {
         return DEFAULT_INSTANCE;
      }

      public static Voters getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      /**
       * Single shared default message. mergeFrom compares against it by reference to skip merging,
       * and toBuilder does the same to skip copying.
       */
      private static final Voters DEFAULT_INSTANCE;
      static {
         DEFAULT_INSTANCE = new Voters();
      }


      /**
       * The only entry point into the stream constructor. All parseFrom and parseDelimitedFrom
       * overloads, and Builder.mergeFrom, end up here.
       */
      private static final com.google.protobuf.Parser<Voters>
              PARSER = new com.google.protobuf.AbstractParser<Voters>() {

         @Override
         public Voters parsePartialFrom(
                 com.google.protobuf.CodedInputStream input,
                 com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                 throws com.google.protobuf.InvalidProtocolBufferException {
            return new Voters(input, extensionRegistry);
         }
      };

      public static com.google.protobuf.Parser<Voters> parser() {
         return PARSER;
      }

      /**
       * Mutable counterpart of Voters. Its users_ list belongs to the builder only while bit 0x1
       * of bitField0_ is set; otherwise it may be the shared empty list or a list shared with a
       * message, and it is copied before any change.
       */
      public static final class Builder extends
              com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements VotersOrBuilder {


         public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_PollResult_Voters_descriptor;
         }

         @Override
         protected FieldAccessorTable
             internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_PollResult_Voters_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Voters.class, Builder.class);
         }


         private Builder() {
            maybeForceBuilderInitialization();
         }

         private Builder(
             BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
         }
         /**
          * Voters has no message-typed fields, so there is nothing to create here even when
          * alwaysUseFieldBuilders is on.
          */
         private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
         }
         /**
          * Resets users_ to the shared empty list and clears the ownership bit, so the next add
          * copies into a fresh ArrayList rather than writing into the shared list.
          */
         @Override
         public Builder clear() {
            super.clear();
            users_ = java.util.Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000001);
            offset_ = 0L;

            hasRemaining_ = false;

            return this;
         }

         @Override
         public com.google.protobuf.Descriptors.Descriptor
             getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_PollResult_Voters_descriptor;
         }

         @Override
         public Voters getDefaultInstanceForType() {
            return Voters.getDefaultInstance();
         }

         /**
          * isInitialized always returns true for Voters, so this never throws. It differs from
          * buildPartial only by that check.
          */
         @Override
         public Voters build() {
            Voters result = buildPartial();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            }
            return result;
         }

         @Override
         public Voters buildPartial() {
            // Passing the builder lets the superclass constructor take the builder's unknown
            // fields for the new message.
            Voters result = new Voters(this);
            int to_bitField0_ = 0;
            // Freezes users_ and drops ownership. The new message and this builder then share one
            // unmodifiable list, and a later setUsers or addUsers copies it first, so the built
            // message never sees the change.
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
               users_ = java.util.Collections.unmodifiableList(users_);
               bitField0_ = (bitField0_ & ~0x00000001);
            }
            result.users_ = users_;
            result.offset_ = offset_;
            result.hasRemaining_ = hasRemaining_;
            result.bitField0_ = to_bitField0_;
            onBuilt();
            return result;
         }

         @Override
         public Builder clone() {
            return super.clone();
         }
         @Override
         public Builder setField(
             Descriptors.FieldDescriptor field,
             Object value) {
            return super.setField(field, value);
         }
         @Override
         public Builder clearField(
             Descriptors.FieldDescriptor field) {
            return super.clearField(field);
         }
         @Override
         public Builder clearOneof(
             Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
         }
         @Override
         public Builder setRepeatedField(
             Descriptors.FieldDescriptor field,
             int index, Object value) {
            return super.setRepeatedField(field, index, value);
         }
         @Override
         public Builder addRepeatedField(
             Descriptors.FieldDescriptor field,
             Object value) {
            return super.addRepeatedField(field, value);
         }
         @Override
         public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof Voters) {
               return mergeFrom((Voters)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         public Builder mergeFrom(Voters other) {
            // Merging the default instance is a no-op. This is checked by reference, so an empty
            // message that is not DEFAULT_INSTANCE still takes the full path.
            if (other == Voters.getDefaultInstance()) return this;
            // Lists are appended: builder [1] merged with [2, 3] gives [1, 2, 3]. If the builder's
            // list is empty, it adopts the other message's list without copying and clears the
            // ownership bit, so the adopted list is copied before any later change.
            if (!other.users_.isEmpty()) {
               if (users_.isEmpty()) {
                  users_ = other.users_;
                  bitField0_ = (bitField0_ & ~0x00000001);
               } else {
                  ensureUsersIsMutable();
                  users_.addAll(other.users_);
               }
               onChanged();
            }
            // Scalars follow proto3 merge rules: only a non-default value overwrites. With offset
            // 5, merging an offset of 0 keeps 5 and merging 7 gives 7. A merged false never clears
            // a true hasRemaining.
            if (other.getOffset() != 0L) {
               setOffset(other.getOffset());
            }
            if (other.getHasRemaining() != false) {
               setHasRemaining(other.getHasRemaining());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
         }

         @Override
         public final boolean isInitialized() {
            return true;
         }

         /**
          * Parses straight from the stream. If parsing fails, the finally block still merges the
          * unfinished message before the unwrapped exception propagates, so the builder keeps
          * every field read before the error.
          */
         @Override
         public Builder mergeFrom(
                 com.google.protobuf.CodedInputStream input,
                 com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                 throws java.io.IOException {
            Voters parsedMessage = null;
            try {
               parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
               parsedMessage = (Voters) e.getUnfinishedMessage();
               throw e.unwrapIOException();
            } finally {
               if (parsedMessage != null) {
                  mergeFrom(parsedMessage);
               }
            }
            return this;
         }
         private int bitField0_;

         private List<Integer> users_ = java.util.Collections.emptyList();
         /**
          * Copy-on-write: when users_ is not owned, it is copied into a new ArrayList and marked
          * owned. Every mutator calls this first, so shared lists are never written to.
          */
         private void ensureUsersIsMutable() {
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
               users_ = new java.util.ArrayList<Integer>(users_);
               bitField0_ |= 0x00000001;
            }
         }
         @Override
         public List<Integer> getUsersList() {
            // Returns an unmodifiable view, so callers cannot bypass the ownership tracking by
            // changing the list directly.
            return Collections.unmodifiableList(users_);
         }
         @Override
         public int getUsersCount() {
            return users_.size();
         }
         @Override
         public int getUsers(int index) {
            return users_.get(index);
         }
         /**
          * The index must already exist; otherwise the underlying list throws
          * IndexOutOfBoundsException. The list is copied first if it is not owned.
          */
         public Builder setUsers(
                 int index, int value) {
            ensureUsersIsMutable();
            users_.set(index, value);
            onChanged();
            return this;
         }

         public Builder addUsers(int value) {
            ensureUsersIsMutable();
            users_.add(value);
            onChanged();
            return this;
         }

         /**
          * Copies the list first if it is not owned, then appends every element of values in
          * iteration order.
          */
         public Builder addAllUsers(
                 Iterable<? extends Integer> values) {
            ensureUsersIsMutable();
            com.google.protobuf.AbstractMessageLite.Builder.addAll(
                    values, users_);
            onChanged();
            return this;
         }

         /**
          * Swaps in the shared empty list rather than emptying the current one, since that list
          * may be shared with a built message.
          */
         public Builder clearUsers() {
            users_ = java.util.Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
         }

         private long offset_ ;
         @Override
         public long getOffset() {
            return offset_;
         }
         public Builder setOffset(long value) {

            offset_ = value;
            onChanged();
            return this;
         }

         public Builder clearOffset() {

            offset_ = 0L;
            onChanged();
            return this;
         }

         private boolean hasRemaining_ ;
         @Override
         public boolean getHasRemaining() {
            return hasRemaining_;
         }
         public Builder setHasRemaining(boolean value) {

            hasRemaining_ = value;
            onChanged();
            return this;
         }

         public Builder clearHasRemaining() {

            hasRemaining_ = false;
            onChanged();
            return this;
         }

         @Override
         public final Builder setUnknownFields(
             final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
         }

         @Override
         public final Builder mergeUnknownFields(
             final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
         }


      }

   }

   /**
    * Read-only accessors shared by Voters and Voters.Builder. This lets PollResult.Builder's
    * getVotersOrBuilder return either a built message or a live builder through one type.
    */
   public interface VotersOrBuilder extends
           com.google.protobuf.MessageOrBuilder {

      /**
       * <code>repeated int32 users = 1;</code>
       */
      List<Integer> getUsersList();
      /**
       * <code>repeated int32 users = 1;</code>
       */
      int getUsersCount();
      /**
       * <code>repeated int32 users = 1;</code>
       */
      int getUsers(int index);

      /**
       * <code>int64 offset = 2;</code>
       */
      long getOffset();

      /**
       * <code>bool hasRemaining = 3;</code>
       */
      boolean getHasRemaining();
   }

   private static final long serialVersionUID = 0L;

   private int bitField0_;

   private PollResult(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Sets every field to its default. DEFAULT_INSTANCE uses this constructor, and the parsing
    * constructor starts from it, so any field missing from the input reads as empty, zero or
    * false.
    */
   private PollResult() {
      pollId_ = "";
      deleted_ = false;
      lastUpdated_ = 0L;
      count_ = Collections.emptyList();
      voters_ = Collections.emptyList();
      latestVoters_ = Collections.emptyList();
      ended_ = false;
      votedOptions_ = Collections.emptyList();
      withVotedOptions_ = false;
      votersTotal_ = 0;
      expectedAnswers_ = Collections.emptyList();
      comment_ = ByteString.EMPTY;
   }

   /**
    * Decodes one PollResult field by field until readTag returns 0 or an end-group tag stops
    * unknown-field parsing. A failure raised inside a nested Voters propagates out through the
    * same catch blocks.
    */
   private PollResult(
           CodedInputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
         throw new NullPointerException();
      }
      // Ownership bits for the lists replaced during this parse: 0x08 for count, 0x10 for voters,
      // 0x20 for latestVoters, 0x80 for votedOptions and 0x400 for expectedAnswers. The builder's
      // bitField0_ uses the same layout.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
      try {
         boolean done = false;
         while (!done) {
            // Tags follow field<<3|wiretype. 10, 50 and 106 are fields 1, 6 and 13,
            // length-delimited. 24, 32, 64, 80 and 88 are varint scalars. Each repeated int32 has
            // two cases, for example 40 (5<<3|0, one value) and 42 (5<<3|2, a packed block).
            int tag = input.readTag();
            switch (tag) {
               case 0:
                  done = true;
                  break;
               case 10: {
                  // The string is checked as it is read, and invalid UTF-8 fails the whole parse
                  // with InvalidProtocolBufferException.
                  pollId_ = input.readStringRequireUtf8();
                  break;
               }
               case 24: {
                  deleted_ = input.readBool();
                  break;
               }
               case 32: {
                  lastUpdated_ = input.readInt64();
                  break;
               }
               // Single-value and packed occurrences of count both append to one list, so their
               // order in the input is kept.
               case 40: {
                  if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                     count_ = new ArrayList<Integer>();
                     mutable_bitField0_ |= 0x00000008;
                  }
                  count_.add(input.readInt32());
                  break;
               }
               case 42: {
                  // Reads the block length and sets it as the limit. The popLimit below restores
                  // the outer limit so reading continues after the block.
                  int limit = input.pushLimit(input.readRawVarint32());
                  if (!((mutable_bitField0_ & 0x00000008) == 0x00000008) && input.getBytesUntilLimit() > 0) {
                     count_ = new ArrayList<Integer>();
                     mutable_bitField0_ |= 0x00000008;
                  }
                  while (input.getBytesUntilLimit() > 0) {
                     count_.add(input.readInt32());
                  }
                  input.popLimit(limit);
                  break;
               }
               case 50: {
                  if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                     voters_ = new ArrayList<Voters>();
                     mutable_bitField0_ |= 0x00000010;
                  }
                  // Each occurrence of field 6 is one length-prefixed Voters, parsed by
                  // Voters.parser() within that length. Repeated occurrences append elements; they
                  // are not merged into one.
                  voters_.add(input.readMessage(Voters.parser(), extensionRegistry));
                  break;
               }
               case 56: {
                  if (!((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
                     latestVoters_ = new ArrayList<Integer>();
                     mutable_bitField0_ |= 0x00000020;
                  }
                  latestVoters_.add(input.readInt32());
                  break;
               }
               case 58: {
                  int limit = input.pushLimit(input.readRawVarint32());
                  if (!((mutable_bitField0_ & 0x00000020) == 0x00000020) && input.getBytesUntilLimit() > 0) {
                     latestVoters_ = new ArrayList<Integer>();
                     mutable_bitField0_ |= 0x00000020;
                  }
                  while (input.getBytesUntilLimit() > 0) {
                     latestVoters_.add(input.readInt32());
                  }
                  input.popLimit(limit);
                  break;
               }
               case 64: {
                  ended_ = input.readBool();
                  break;
               }
               case 72: {
                  if (!((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
                     votedOptions_ = new ArrayList<Integer>();
                     mutable_bitField0_ |= 0x00000080;
                  }
                  votedOptions_.add(input.readInt32());
                  break;
               }
               case 74: {
                  int limit = input.pushLimit(input.readRawVarint32());
                  if (!((mutable_bitField0_ & 0x00000080) == 0x00000080) && input.getBytesUntilLimit() > 0) {
                     votedOptions_ = new ArrayList<Integer>();
                     mutable_bitField0_ |= 0x00000080;
                  }
                  while (input.getBytesUntilLimit() > 0) {
                     votedOptions_.add(input.readInt32());
                  }
                  input.popLimit(limit);
                  break;
               }
               case 80: {
                  withVotedOptions_ = input.readBool();
                  break;
               }
               case 88: {
                  votersTotal_ = input.readInt32();
                  break;
               }
               case 96: {
                  if (!((mutable_bitField0_ & 0x00000400) == 0x00000400)) {
                     expectedAnswers_ = new ArrayList<Integer>();
                     mutable_bitField0_ |= 0x00000400;
                  }
                  expectedAnswers_.add(input.readInt32());
                  break;
               }
               case 98: {
                  int limit = input.pushLimit(input.readRawVarint32());
                  if (!((mutable_bitField0_ & 0x00000400) == 0x00000400) && input.getBytesUntilLimit() > 0) {
                     expectedAnswers_ = new ArrayList<Integer>();
                     mutable_bitField0_ |= 0x00000400;
                  }
                  while (input.getBytesUntilLimit() > 0) {
                     expectedAnswers_.add(input.readInt32());
                  }
                  input.popLimit(limit);
                  break;
               }
               // Kept as raw bytes, with no UTF-8 check, unlike pollId.
               case 106: {
                  comment_ = input.readBytes();
                  break;
               }
               default: {
                  if (!parseUnknownFieldProto3(
                          input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
                  break;
               }
            }
         }
      } catch (InvalidProtocolBufferException e) {
         throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
         throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
      } finally {
         // Each list this parse replaced is wrapped here, on success and on failure alike. Lists
         // that were never replaced are still the shared empty list.
         if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
            count_ = Collections.unmodifiableList(count_);
         }
         if (((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
            voters_ = Collections.unmodifiableList(voters_);
         }
         if (((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
            latestVoters_ = Collections.unmodifiableList(latestVoters_);
         }
         if (((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
            votedOptions_ = Collections.unmodifiableList(votedOptions_);
         }
         if (((mutable_bitField0_ & 0x00000400) == 0x00000400)) {
            expectedAnswers_ = Collections.unmodifiableList(expectedAnswers_);
         }
         this.unknownFields = unknownFields.build();
         makeExtensionsImmutable();
      }
   }

   public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_PollResult_descriptor;
   }

   @Override
   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   public static final int POLL_ID_FIELD_NUMBER = 1;
   /**
    * Holds either a String or the UTF-8 ByteString of the same text, and the two getters swap it
    * for whichever form was last asked for. Being volatile, a converted value stored by one thread
    * is seen by others; a race only repeats the conversion.
    */
   private volatile Object pollId_;
   @Override
   public String getPollId() {
      // Decodes the bytes once and caches the String, so repeated reads skip decoding.
      Object ref = pollId_;
      if (ref instanceof String) {
         return (String) ref;
      } else {
         com.google.protobuf.ByteString bs =
                 (com.google.protobuf.ByteString) ref;
         String s = bs.toStringUtf8();
         pollId_ = s;
         return s;
      }
   }
   @Override
   public com.google.protobuf.ByteString
      getPollIdBytes() {
      // Encodes once and caches the ByteString. writeTo and getSerializedSize both test emptiness
      // through this method, so after a size computation the field usually holds the ByteString
      // form.
      Object ref = pollId_;
      if (ref instanceof String) {
         com.google.protobuf.ByteString b =
                 com.google.protobuf.ByteString.copyFromUtf8(
                         (String) ref);
         pollId_ = b;
         return b;
      } else {
         return (com.google.protobuf.ByteString) ref;
      }
   }

   public static final int DELETED_FIELD_NUMBER = 3;
   private boolean deleted_;
   @Override
   public boolean getDeleted() {
      return deleted_;
   }

   public static final int LAST_UPDATED_FIELD_NUMBER = 4;
   private long lastUpdated_;
   @Override
   public long getLastUpdated() {
      return lastUpdated_;
   }

   public static final int COUNT_FIELD_NUMBER = 5;
   private List<Integer> count_;

   /**
    * <code>repeated int32 count = 5;</code>
    */
   @Override
   public List<Integer> getCountList() {
      return count_;
   }

   @Override
   public int getCountCount() {
      return count_.size();
   }

   /**
    * <code>repeated int32 count = 5;</code>
    */
   @Override
   public int getCount(int index) {
      return count_.get(index);
   }

   public static final int VOTERS_FIELD_NUMBER = 6;
   private List<Voters> voters_;
   @Override
   public List<Voters> getVotersList() {
      return voters_;
   }
   @Override
   public List<? extends VotersOrBuilder>
      getVotersOrBuilderList() {
      return voters_;
   }
   @Override
   public int getVotersCount() {
      return voters_.size();
   }
   @Override
   public Voters getVoters(int index) {
      return voters_.get(index);
   }
   @Override
   public VotersOrBuilder getVotersOrBuilder(
           int index) {
      return voters_.get(index);
   }

   public static final int LATEST_VOTERS_FIELD_NUMBER = 7;
   private List<Integer> latestVoters_;
   /**
    * <code>repeated int32 latest_voters = 7;</code>
    */
   @Override
   public List<Integer>
      getLatestVotersList() {
      return latestVoters_;
   }
   /**
    * <code>repeated int32 latest_voters = 7;</code>
    */
   @Override
   public int getLatestVotersCount() {
      return latestVoters_.size();
   }
   /**
    * <code>repeated int32 latest_voters = 7;</code>
    */
   @Override
   public int getLatestVoters(int index) {
      return latestVoters_.get(index);
   }
   /**
    * Byte count of the packed latestVoters values alone, without tag and length. It is set by
    * getSerializedSize and read by writeTo. The same applies to the other MemoizedSerializedSize
    * fields.
    */
   private int latestVotersMemoizedSerializedSize = -1;

   public static final int ENDED_FIELD_NUMBER = 8;
   private boolean ended_;
   @Override
   public boolean getEnded() {
      return ended_;
   }

   public static final int VOTED_OPTIONS_FIELD_NUMBER = 9;
   private List<Integer> votedOptions_;
   /**
    * <code>repeated int32 voted_options = 9;</code>
    */
   @Override
   public List<Integer>
      getVotedOptionsList() {
      return votedOptions_;
   }

   /**
    * <code>repeated int32 voted_options = 9;</code>
    */
   @Override
   public int getVotedOptionsCount() {
      return votedOptions_.size();
   }
   /**
    * <code>repeated int32 voted_options = 9;</code>
    */
   @Override
   public int getVotedOptions(int index) {
      return votedOptions_.get(index);
   }
   private int votedOptionsMemoizedSerializedSize = -1;

   public static final int WITH_VOTED_OPTIONS_FIELD_NUMBER = 10;
   private boolean withVotedOptions_;
   /**
    * <code>bool with_voted_options = 10;</code>
    */
   @Override
   public boolean getWithVotedOptions() {
      return withVotedOptions_;
   }

   public static final int VOTERS_TOTAL_FIELD_NUMBER = 11;
   private int votersTotal_;
   /**
    * <code>int32 voters_total = 11;</code>
    */
   @Override
   public int getVotersTotal() {
      return votersTotal_;
   }

   public static final int EXPECTED_ANSWERS_FIELD_NUMBER = 12;
   private List<Integer> expectedAnswers_;
   /**
    * <code>repeated int32 expected_answers = 12;</code>
    */
   @Override
   public List<Integer> getExpectedAnswersList() {
      return expectedAnswers_;
   }

   /**
    * <code>repeated int32 expected_answers = 12;</code>
    */
   @Override
   public int getExpectedAnswersCount() {
      return expectedAnswers_.size();
   }

   /**
    * <code>repeated int32 expected_answers = 12;</code>
    */
   @Override
   public int getExpectedAnswers(int index) {
      return expectedAnswers_.get(index);
   }

   private int expectedAnswersMemoizedSerializedSize = -1;

   public static final int COMMENT_FIELD_NUMBER = 13;
   private com.google.protobuf.ByteString comment_;
   /**
    * <code>bytes comment = 13;</code>
    */
   @Override
   public com.google.protobuf.ByteString getComment() {
      return comment_;
   }

   private byte memoizedIsInitialized = -1;
   @Override
   public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
   }

   @Override
   public void writeTo(com.google.protobuf.CodedOutputStream output)
                       throws java.io.IOException {
      // Fills the four packed-list size fields used as length prefixes below. Without this call, a
      // first write would emit -1 for each non-empty list.
      getSerializedSize();
      if (!getPollIdBytes().isEmpty()) {
         // writeString accepts either form that pollId_ may hold, so no conversion to String is
         // needed here.
         GeneratedMessageV3.writeString(output, 1, pollId_);
      }
      if (deleted_ != false) {
         output.writeBool(3, deleted_);
      }
      if (lastUpdated_ != 0L) {
         output.writeInt64(4, lastUpdated_);
      }
      // Packed lists use tags 42, 58, 74 and 98 (fields 5, 7, 9 and 12 with wire type 2). Each is
      // followed by its memoized byte count and then the bare varints. An empty list writes
      // nothing at all.
      if (getCountList().size() > 0) {
         output.writeUInt32NoTag(42);
         output.writeUInt32NoTag(countMemoizedSerializedSize);
      }
      for (int i = 0; i < count_.size(); i++) {
         output.writeInt32NoTag(count_.get(i));
      }
      // Each Voters is written as tag 50, its length, then its body. The length comes from the
      // nested message's own size cache, which getSerializedSize has already filled.
      for (int i = 0; i < voters_.size(); i++) {
         output.writeMessage(6, voters_.get(i));
      }
      if (getLatestVotersList().size() > 0) {
         output.writeUInt32NoTag(58);
         output.writeUInt32NoTag(latestVotersMemoizedSerializedSize);
      }
      for (int i = 0; i < latestVoters_.size(); i++) {
         output.writeInt32NoTag(latestVoters_.get(i));
      }
      if (ended_ != false) {
         output.writeBool(8, ended_);
      }
      if (getVotedOptionsList().size() > 0) {
         output.writeUInt32NoTag(74);
         output.writeUInt32NoTag(votedOptionsMemoizedSerializedSize);
      }
      for (int i = 0; i < votedOptions_.size(); i++) {
         output.writeInt32NoTag(votedOptions_.get(i));
      }
      if (withVotedOptions_ != false) {
         output.writeBool(10, withVotedOptions_);
      }
      if (votersTotal_ != 0) {
         output.writeInt32(11, votersTotal_);
      }
      if (getExpectedAnswersList().size() > 0) {
         output.writeUInt32NoTag(98);
         output.writeUInt32NoTag(expectedAnswersMemoizedSerializedSize);
      }
      for (int i = 0; i < expectedAnswers_.size(); i++) {
         output.writeInt32NoTag(expectedAnswers_.get(i));
      }
      // An empty comment, from any ByteString instance, is skipped, matching the emptiness test in
      // getSerializedSize.
      if (!comment_.isEmpty()) {
         output.writeBytes(13, comment_);
      }
      unknownFields.writeTo(output);
   }

   private int countMemoizedSerializedSize = -1;
   @Override
   public int getSerializedSize() {
      // Computed once and cached in memoizedSize. The additions below mirror writeTo field by
      // field, so a change to one must be made in the other or the written length and the actual
      // bytes will disagree.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!getPollIdBytes().isEmpty()) {
         size += GeneratedMessageV3.computeStringSize(1, pollId_);
      }
      if (deleted_ != false) {
         size += CodedOutputStream
           .computeBoolSize(3, deleted_);
      }
      if (lastUpdated_ != 0L) {
         size += CodedOutputStream
           .computeInt64Size(4, lastUpdated_);
      }
      {
         // Same scheme as Voters.users. For count [5, -1], dataSize is 1 + 10 = 11, since a
         // negative int32 takes ten bytes; adding one tag byte and one length byte gives 13.
         int dataSize = 0;
         for (int i = 0; i < count_.size(); i++) {
            dataSize += CodedOutputStream
              .computeInt32SizeNoTag(count_.get(i));
         }
         size += dataSize;
         if (!getCountList().isEmpty()) {
            size += 1;
            size += com.google.protobuf.CodedOutputStream
              .computeInt32SizeNoTag(dataSize);
         }
         countMemoizedSerializedSize = dataSize;
      }
      // computeMessageSize includes tag 50, the varint length and the nested body, so each Voters
      // adds at least two bytes, even an empty one.
      for (int i = 0; i < voters_.size(); i++) {
         size += CodedOutputStream
           .computeMessageSize(6, voters_.get(i));
      }
      {
         int dataSize = 0;
         for (int i = 0; i < latestVoters_.size(); i++) {
            dataSize += CodedOutputStream
              .computeInt32SizeNoTag(latestVoters_.get(i));
         }
         size += dataSize;
         if (!getLatestVotersList().isEmpty()) {
            size += 1;
            size += com.google.protobuf.CodedOutputStream
              .computeInt32SizeNoTag(dataSize);
         }
         latestVotersMemoizedSerializedSize = dataSize;
      }
      if (ended_ != false) {
         size += CodedOutputStream
           .computeBoolSize(8, ended_);
      }
      {
         int dataSize = 0;
         for (int i = 0; i < votedOptions_.size(); i++) {
            dataSize += CodedOutputStream
              .computeInt32SizeNoTag(votedOptions_.get(i));
         }
         size += dataSize;
         if (!getVotedOptionsList().isEmpty()) {
            size += 1;
            size += com.google.protobuf.CodedOutputStream
              .computeInt32SizeNoTag(dataSize);
         }
         votedOptionsMemoizedSerializedSize = dataSize;
      }
      if (withVotedOptions_ != false) {
         size += CodedOutputStream
           .computeBoolSize(10, withVotedOptions_);
      }
      if (votersTotal_ != 0) {
         size += CodedOutputStream
           .computeInt32Size(11, votersTotal_);
      }
      {
         int dataSize = 0;
         for (int i = 0; i < expectedAnswers_.size(); i++) {
            dataSize += CodedOutputStream
              .computeInt32SizeNoTag(expectedAnswers_.get(i));
         }
         size += dataSize;
         if (!getExpectedAnswersList().isEmpty()) {
            size += 1;
            size += com.google.protobuf.CodedOutputStream
              .computeInt32SizeNoTag(dataSize);
         }
         expectedAnswersMemoizedSerializedSize = dataSize;
      }
      if (!comment_.isEmpty()) {
         size += CodedOutputStream
           .computeBytesSize(13, comment_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
   }

   @Override
   public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof PollResult)) {
         return super.equals(obj);
      }
      PollResult other = (PollResult) obj;
      boolean result = true;
      // pollId is compared as a String, so two messages whose ids are held in different forms
      // still compare equal when the text matches. Every field takes part, including the unknown
      // fields.
      result = result && getPollId()
          .equals(other.getPollId());
      result = result && (getDeleted()
          == other.getDeleted());
      result = result && (getLastUpdated()
          == other.getLastUpdated());
      result = result && getCountList()
          .equals(other.getCountList());
      result = result && getVotersList()
          .equals(other.getVotersList());
      result = result && getLatestVotersList()
          .equals(other.getLatestVotersList());
      result = result && (getEnded()
          == other.getEnded());
      result = result && getVotedOptionsList()
          .equals(other.getVotedOptionsList());
      result = result && (getWithVotedOptions()
          == other.getWithVotedOptions());
      result = result && (getVotersTotal()
          == other.getVotersTotal());
      result = result && getExpectedAnswersList()
          .equals(other.getExpectedAnswersList());
      result = result && getComment().equals(other.getComment());
      result = result && unknownFields.equals(other.unknownFields);
      return result;
   }

   @Override
   public int hashCode() {
      // As in Voters, 0 means not yet computed, so a hash that is exactly 0 is recomputed on every
      // call.
      if (memoizedHashCode != 0) {
       return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + POLL_ID_FIELD_NUMBER;
      hash = (53 * hash) + getPollId().hashCode();
      hash = (37 * hash) + DELETED_FIELD_NUMBER;
      hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
          getDeleted());
      hash = (37 * hash) + LAST_UPDATED_FIELD_NUMBER;
      hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
          getLastUpdated());
      // Empty repeated fields are skipped, while scalars such as deleted and votersTotal are
      // always mixed in. votersTotal enters as its raw int value.
      if (getCountCount() > 0) {
         hash = (37 * hash) + COUNT_FIELD_NUMBER;
         hash = (53 * hash) + getCountList().hashCode();
      }
      if (getVotersCount() > 0) {
         hash = (37 * hash) + VOTERS_FIELD_NUMBER;
         hash = (53 * hash) + getVotersList().hashCode();
      }
      if (getLatestVotersCount() > 0) {
         hash = (37 * hash) + LATEST_VOTERS_FIELD_NUMBER;
         hash = (53 * hash) + getLatestVotersList().hashCode();
      }
      hash = (37 * hash) + ENDED_FIELD_NUMBER;
      hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
          getEnded());
      if (getVotedOptionsCount() > 0) {
         hash = (37 * hash) + VOTED_OPTIONS_FIELD_NUMBER;
         hash = (53 * hash) + getVotedOptionsList().hashCode();
      }
      hash = (37 * hash) + WITH_VOTED_OPTIONS_FIELD_NUMBER;
      hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
          getWithVotedOptions());
      hash = (37 * hash) + VOTERS_TOTAL_FIELD_NUMBER;
      hash = (53 * hash) + getVotersTotal();
      if (getExpectedAnswersCount() > 0) {
         hash = (37 * hash) + EXPECTED_ANSWERS_FIELD_NUMBER;
         hash = (53 * hash) + getExpectedAnswersList().hashCode();
      }
      hash = (37 * hash) + COMMENT_FIELD_NUMBER;
      hash = (53 * hash) + getComment().hashCode();
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
   }

   @Override
   protected FieldAccessorTable
       internalGetFieldAccessorTable() {
      // Backs descriptor-based reflection, such as setField and getField by FieldDescriptor, for
      // this message and its Builder.
      return DeviceMessageDescriptors.internal_static_im_PollResult_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                      PollResult.class, Builder.class);
   }


   @Override
   public Builder newBuilderForType() { return newBuilder(); }
   public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }
   public static Builder newBuilder(PollResult prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }
   @Override
   public Builder toBuilder() {
      // Avoids a merge when starting from the default instance. Otherwise the builder shares this
      // message's lists and nested messages until it first changes them.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
   }

   @Override
   protected Builder newBuilderForType(
           BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
   }

   /**
    * All parse entry points funnel into PARSER and the stream constructor. Byte-based forms throw
    * InvalidProtocolBufferException, and stream-based forms surface read failures as IOException.
    */
   public static PollResult parseFrom(java.nio.ByteBuffer data)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }
   public static PollResult parseFrom(java.nio.ByteBuffer data,
                                     com.google.protobuf.ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }
   public static PollResult parseFrom(com.google.protobuf.ByteString data)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }
   public static PollResult parseFrom(com.google.protobuf.ByteString data,
                                     com.google.protobuf.ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }
   public static PollResult parseFrom(byte[] data)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }
   public static PollResult parseFrom(byte[] data,
                                     com.google.protobuf.ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }
   public static PollResult parseFrom(java.io.InputStream input)
           throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
              .parseWithIOException(PARSER, input);
   }
   public static PollResult parseFrom(java.io.InputStream input,
                                     com.google.protobuf.ExtensionRegistryLite extensionRegistry)
           throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
              .parseWithIOException(PARSER, input, extensionRegistry);
   }
   /**
    * Length-delimited reading: a varint size, then the message. It returns null if the stream has
    * no more data.
    */
   public static PollResult parseDelimitedFrom(java.io.InputStream input)
           throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
              .parseDelimitedWithIOException(PARSER, input);
   }
   public static PollResult parseDelimitedFrom(
           java.io.InputStream input,
           com.google.protobuf.ExtensionRegistryLite extensionRegistry)
           throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
              .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }
   public static PollResult parseFrom(
           com.google.protobuf.CodedInputStream input)
           throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
              .parseWithIOException(PARSER, input);
   }
   public static PollResult parseFrom(
           com.google.protobuf.CodedInputStream input,
           com.google.protobuf.ExtensionRegistryLite extensionRegistry)
           throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
              .parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Shared empty message, used for reference checks in toBuilder and mergeFrom and as the source
    * of default values in clearPollId and clearComment.
    */
   private static final PollResult DEFAULT_INSTANCE;
   static {
      DEFAULT_INSTANCE = new PollResult();
   }

   public static PollResult getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * The only place that calls the parsing constructor. parseFrom, parseDelimitedFrom and
    * Builder.mergeFrom all pass through it.
    */
   private static final com.google.protobuf.Parser<PollResult>
           PARSER = new com.google.protobuf.AbstractParser<PollResult>() {

      @Override
      public PollResult parsePartialFrom(
              com.google.protobuf.CodedInputStream input,
              com.google.protobuf.ExtensionRegistryLite extensionRegistry)
              throws com.google.protobuf.InvalidProtocolBufferException {
         return new PollResult(input, extensionRegistry);
      }
   };

   public static com.google.protobuf.Parser<PollResult> parser() {
      return PARSER;
   }

   @Override
   public Parser<PollResult> getParserForType() {
      return PARSER;
   }

   @Override
   public PollResult getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Mutable counterpart of PollResult. The voters field lives in exactly one of two forms: the
    * plain voters_ list while votersBuilder_ is null, or votersBuilder_ alone after
    * getVotersFieldBuilder sets voters_ to null. Every voters method checks which form is active.
    */
   public static final class Builder extends
           GeneratedMessageV3.Builder<Builder> implements PollResultOrBuilder {


      public static final com.google.protobuf.Descriptors.Descriptor
         getDescriptor() {
         return DeviceMessageDescriptors.internal_static_im_PollResult_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
         return DeviceMessageDescriptors.internal_static_im_PollResult_fieldAccessorTable.ensureFieldAccessorsInitialized(
                 PollResult.class,
                 Builder.class);
      }


      private Builder() {
         maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
         super(parent);
         maybeForceBuilderInitialization();
      }
      /**
       * When alwaysUseFieldBuilders is set, the voters field builder is created up front, so every
       * voters access goes through votersBuilder_ from the start.
       */
      private void maybeForceBuilderInitialization() {
         if (com.google.protobuf.GeneratedMessageV3
                 .alwaysUseFieldBuilders) {
            getVotersFieldBuilder();
         }
      }
      @Override
      public Builder clear() {
         super.clear();
         pollId_ = "";

         deleted_ = false;

         lastUpdated_ = 0L;

         count_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000008);
         // Voters are cleared in whichever form is active. With a field builder, its clear resets
         // the list while the builder object stays in use.
         if (votersBuilder_ == null) {
            voters_ = java.util.Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000010);
         } else {
            votersBuilder_.clear();
         }
         latestVoters_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000020);
         ended_ = false;

         votedOptions_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000080);
         withVotedOptions_ = false;

         votersTotal_ = 0;

         expectedAnswers_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000400);
         comment_ = com.google.protobuf.ByteString.EMPTY;

         return this;
      }

      @Override
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
         return DeviceMessageDescriptors.internal_static_im_PollResult_descriptor;
      }

      @Override
      public PollResult getDefaultInstanceForType() {
         return PollResult.getDefaultInstance();
      }

      @Override
      public PollResult build() {
         PollResult result = buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         }
         return result;
      }

      @Override
      public PollResult buildPartial() {
         // Scalars and pollId are copied directly; pollId keeps whichever form, String or
         // ByteString, the builder holds.
         PollResult result = new PollResult(this);
         int to_bitField0_ = 0;
         result.pollId_ = pollId_;
         result.deleted_ = deleted_;
         result.lastUpdated_ = lastUpdated_;
         // Each owned list is frozen and its ownership bit cleared. The built message and this
         // builder then share it, and the next change on the builder copies it first.
         if (((bitField0_ & 0x00000008) == 0x00000008)) {
            count_ = java.util.Collections.unmodifiableList(count_);
            bitField0_ = (bitField0_ & ~0x00000008);
         }
         result.count_ = count_;
         if (votersBuilder_ == null) {
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
               voters_ = java.util.Collections.unmodifiableList(voters_);
               bitField0_ = (bitField0_ & ~0x00000010);
            }
            result.voters_ = voters_;
         } else {
            // With a field builder active, the message list is produced by votersBuilder_.build(),
            // which builds any nested Voters builders obtained through getVotersBuilder or
            // addVotersBuilder.
            result.voters_ = votersBuilder_.build();
         }
         if (((bitField0_ & 0x00000020) == 0x00000020)) {
            latestVoters_ = java.util.Collections.unmodifiableList(latestVoters_);
            bitField0_ = (bitField0_ & ~0x00000020);
         }
         result.latestVoters_ = latestVoters_;
         result.ended_ = ended_;
         if (((bitField0_ & 0x00000080) == 0x00000080)) {
            votedOptions_ = java.util.Collections.unmodifiableList(votedOptions_);
            bitField0_ = (bitField0_ & ~0x00000080);
         }
         result.votedOptions_ = votedOptions_;
         result.withVotedOptions_ = withVotedOptions_;
         result.votersTotal_ = votersTotal_;
         if (((bitField0_ & 0x00000400) == 0x00000400)) {
            expectedAnswers_ = java.util.Collections.unmodifiableList(expectedAnswers_);
            bitField0_ = (bitField0_ & ~0x00000400);
         }
         result.expectedAnswers_ = expectedAnswers_;
         result.comment_ = comment_;
         result.bitField0_ = to_bitField0_;
         onBuilt();
         return result;
      }

      @Override
      public Builder clone() {
         return super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
         return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
         return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
         return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
         return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
         return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(com.google.protobuf.Message other) {
         if (other instanceof PollResult) {
            return mergeFrom((PollResult)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      public Builder mergeFrom(PollResult other) {
         // Merging the default instance does nothing. This is a reference check, so an empty
         // message that is not DEFAULT_INSTANCE still runs through every step.
         if (other == PollResult.getDefaultInstance()) return this;
         // Scalars overwrite only when the incoming value is non-default. With deleted true,
         // merging false leaves it true; with lastUpdated 100, merging 0 keeps 100 and merging 250
         // gives 250. The pollId object is copied as-is, whichever form it holds.
         if (!other.getPollId().isEmpty()) {
            pollId_ = other.pollId_;

            onChanged();
         }
         if (other.getDeleted() != false) {
            setDeleted(other.getDeleted());
         }
         if (other.getLastUpdated() != 0L) {
            setLastUpdated(other.getLastUpdated());
         }
         // Lists append: count [1] merged with [2, 3] gives [1, 2, 3]. An empty builder list
         // adopts the incoming list without copying and drops ownership, so it is copied before
         // the builder next changes it.
         if (!other.count_.isEmpty()) {
            if (count_.isEmpty()) {
               count_ = other.count_;
               bitField0_ = (bitField0_ & ~0x00000008);
            } else {
               ensureCountIsMutable();
               count_.addAll(other.count_);
            }
            onChanged();
         }
         // Voters merge in whichever form is active. With no field builder, this follows the same
         // append-or-adopt rule as the int lists.
         if (votersBuilder_ == null) {
            if (!other.voters_.isEmpty()) {
               if (voters_.isEmpty()) {
                  voters_ = other.voters_;
                  bitField0_ = (bitField0_ & ~0x00000010);
               } else {
                  ensureVotersIsMutable();
                  voters_.addAll(other.voters_);
               }
               onChanged();
            }
         } else {
            if (!other.voters_.isEmpty()) {
               // An empty field builder is disposed of and the incoming list is adopted directly.
               // A new field builder is created only when alwaysUseFieldBuilders is set. A
               // non-empty field builder appends the incoming messages instead.
               if (votersBuilder_.isEmpty()) {
                  votersBuilder_.dispose();
                  votersBuilder_ = null;
                  voters_ = other.voters_;
                  bitField0_ = (bitField0_ & ~0x00000010);
                  votersBuilder_ =
                          GeneratedMessageV3.alwaysUseFieldBuilders ?
                                  getVotersFieldBuilder() : null;
               } else {
                  votersBuilder_.addAllMessages(other.voters_);
               }
            }
         }
         if (!other.latestVoters_.isEmpty()) {
            if (latestVoters_.isEmpty()) {
               latestVoters_ = other.latestVoters_;
               bitField0_ = (bitField0_ & ~0x00000020);
            } else {
               ensureLatestVotersIsMutable();
               latestVoters_.addAll(other.latestVoters_);
            }
            onChanged();
         }
         if (other.getEnded() != false) {
            setEnded(other.getEnded());
         }
         if (!other.votedOptions_.isEmpty()) {
            if (votedOptions_.isEmpty()) {
               votedOptions_ = other.votedOptions_;
               bitField0_ = (bitField0_ & ~0x00000080);
            } else {
               ensureVotedOptionsIsMutable();
               votedOptions_.addAll(other.votedOptions_);
            }
            onChanged();
         }
         if (other.getWithVotedOptions() != false) {
            setWithVotedOptions(other.getWithVotedOptions());
         }
         if (other.getVotersTotal() != 0) {
            setVotersTotal(other.getVotersTotal());
         }
         if (!other.expectedAnswers_.isEmpty()) {
            if (expectedAnswers_.isEmpty()) {
               expectedAnswers_ = other.expectedAnswers_;
               bitField0_ = (bitField0_ & ~0x00000400);
            } else {
               ensureExpectedAnswersIsMutable();
               expectedAnswers_.addAll(other.expectedAnswers_);
            }
            onChanged();
         }
         // This is a reference comparison with the EMPTY constant, so an empty ByteString held in
         // a different instance is still copied over. The stored content is the same either way.
         if (other.getComment() != com.google.protobuf.ByteString.EMPTY) {
            setComment(other.getComment());
         }
         // Unknown fields from the other message are merged into this builder's unknown fields and
         // written out with the next built message.
         this.mergeUnknownFields(other.unknownFields);
         onChanged();
         return this;
      }

      @Override
      public final boolean isInitialized() {
         return true;
      }

      @Override
      public Builder mergeFrom(
              com.google.protobuf.CodedInputStream input,
              com.google.protobuf.ExtensionRegistryLite extensionRegistry)
              throws java.io.IOException {
         // On a parse failure, the finally block still merges whatever was read before the error,
         // and then the unwrapped IOException is rethrown. The builder therefore keeps a partial
         // result.
         PollResult parsedMessage = null;
         try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            parsedMessage = (PollResult) e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               mergeFrom(parsedMessage);
            }
         }
         return this;
      }
      /**
       * Ownership bits using the same layout as the parsing constructor: 0x08 count, 0x10 voters,
       * 0x20 latestVoters, 0x80 votedOptions, 0x400 expectedAnswers. A set bit means the builder
       * holds a private ArrayList it may change in place.
       */
      private int bitField0_;

      /**
       * Holds a String or a ByteString, like the message field. It is not volatile, since a
       * builder is used from one thread at a time.
       */
      private Object pollId_ = "";
      @Override
      public String getPollId() {
         Object ref = pollId_;
         // A ByteString, for example one taken over from a parsed message by mergeFrom, is decoded
         // once and replaced by the String.
         if (!(ref instanceof String)) {
            com.google.protobuf.ByteString bs =
                    (com.google.protobuf.ByteString) ref;
            String s = bs.toStringUtf8();
            pollId_ = s;
            return s;
         } else {
            return (String) ref;
         }
      }
      @Override
      public com.google.protobuf.ByteString
      getPollIdBytes() {
         Object ref = pollId_;
         if (ref instanceof String) {
            com.google.protobuf.ByteString b =
                    com.google.protobuf.ByteString.copyFromUtf8(
                            (String) ref);
            pollId_ = b;
            return b;
         } else {
            return (com.google.protobuf.ByteString) ref;
         }
      }
      public Builder setPollId(
              String value) {
         // Null is rejected. An empty string is accepted, and it leaves the field unset in the
         // encoded output.
         if (value == null) {
            throw new NullPointerException();
         }

         pollId_ = value;
         onChanged();
         return this;
      }

      public Builder clearPollId() {

         // Takes the default instance's value, which is the empty string set by the no-argument
         // constructor.
         pollId_ = getDefaultInstance().getPollId();
         onChanged();
         return this;
      }

      public Builder setPollIdBytes(
              com.google.protobuf.ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         }
         // Rejects bytes that are not valid UTF-8 with IllegalArgumentException, so the builder
         // never holds an id that the parser would refuse when reading it back.
         AbstractMessageLite.checkByteStringIsUtf8(value);

         pollId_ = value;
         onChanged();
         return this;
      }

      private boolean deleted_ ;
      @Override
      public boolean getDeleted() {
         return deleted_;
      }
      public Builder setDeleted(boolean value) {

         deleted_ = value;
         onChanged();
         return this;
      }

      public Builder clearDeleted() {

         deleted_ = false;
         onChanged();
         return this;
      }

      private long lastUpdated_ ;
      @Override
      public long getLastUpdated() {
         return lastUpdated_;
      }
      public Builder setLastUpdated(long value) {

         lastUpdated_ = value;
         onChanged();
         return this;
      }

      public Builder clearLastUpdated() {

         lastUpdated_ = 0L;
         onChanged();
         return this;
      }

      private List<Integer> count_ = java.util.Collections.emptyList();
      /**
       * Copy-on-write for count: a list that is not owned, whether the shared empty list or one
       * shared with a built or merged message, is copied once and marked owned before any change.
       */
      private void ensureCountIsMutable() {
         if (!((bitField0_ & 0x00000008) == 0x00000008)) {
            count_ = new java.util.ArrayList<Integer>(count_);
            bitField0_ |= 0x00000008;
         }
      }
      /**
       * <code>repeated int32 count = 5;</code>
       */
      @Override
      public List<Integer> getCountList() {
         // An unmodifiable view, so callers cannot change the list without going through the
         // ownership checks.
         return java.util.Collections.unmodifiableList(count_);
      }
      /**
       * <code>repeated int32 count = 5;</code>
       */
      @Override
      public int getCountCount() {
         return count_.size();
      }
      /**
       * <code>repeated int32 count = 5;</code>
       */
      @Override
      public int getCount(int index) {
         return count_.get(index);
      }
      /**
       * <code>repeated int32 count = 5;</code>
       */
      public Builder setCount(
          int index, int value) {
         // The index must already exist; otherwise set throws IndexOutOfBoundsException. The list
         // is copied first if it is not owned.
         ensureCountIsMutable();
         count_.set(index, value);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 count = 5;</code>
       */
      public Builder addCount(int value) {
         ensureCountIsMutable();
         count_.add(value);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 count = 5;</code>
       */
      public Builder addAllCount(
              Iterable<? extends Integer> values) {
         // Copies the list first if it is not owned, then appends every element of values in
         // iteration order.
         ensureCountIsMutable();
         com.google.protobuf.AbstractMessageLite.Builder.addAll(
                 values, count_);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 count = 5;</code>
       */
      public Builder clearCount() {
         // Swaps in the shared empty list rather than emptying the current one, because the
         // current list may also belong to a built message.
         count_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000008);
         onChanged();
         return this;
      }

      private List<Voters> voters_ =
              java.util.Collections.emptyList();
      /**
       * Only meaningful while votersBuilder_ is null; once the field builder exists, voters_ is
       * null and every mutator takes the field-builder branch instead.
       */
      private void ensureVotersIsMutable() {
         if (!((bitField0_ & 0x00000010) == 0x00000010)) {
            voters_ = new java.util.ArrayList<Voters>(voters_);
            bitField0_ |= 0x00000010;
         }
      }

      /**
       * Null until getVotersFieldBuilder runs. That happens on getVotersBuilder, addVotersBuilder
       * or getVotersBuilderList, or up front when alwaysUseFieldBuilders is set.
       */
      private com.google.protobuf.RepeatedFieldBuilderV3<
          Voters, Voters.Builder, VotersOrBuilder> votersBuilder_;

      @Override
      public List<Voters> getVotersList() {
         if (votersBuilder_ == null) {
            return java.util.Collections.unmodifiableList(voters_);
         } else {
            return votersBuilder_.getMessageList();
         }
      }
      @Override
      public int getVotersCount() {
         if (votersBuilder_ == null) {
            return voters_.size();
         } else {
            return votersBuilder_.getCount();
         }
      }
      @Override
      public Voters getVoters(int index) {
         if (votersBuilder_ == null) {
            return voters_.get(index);
         } else {
            return votersBuilder_.getMessage(index);
         }
      }
      public Builder setVoters(
              int index, Voters value) {
         if (votersBuilder_ == null) {
            // In the plain-list form, a null value is rejected before the list is copied or
            // changed.
            if (value == null) {
               throw new NullPointerException();
            }
            ensureVotersIsMutable();
            voters_.set(index, value);
            onChanged();
         } else {
            votersBuilder_.setMessage(index, value);
         }
         return this;
      }
      public Builder setVoters(
              int index, Voters.Builder builderForValue) {
         if (votersBuilder_ == null) {
            ensureVotersIsMutable();
            // The passed builder is built at the time of the call. Later changes to that builder
            // do not reach the stored element.
            voters_.set(index, builderForValue.build());
            onChanged();
         } else {
            votersBuilder_.setMessage(index, builderForValue.build());
         }
         return this;
      }
      public Builder addVoters(Voters value) {
         if (votersBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }
            ensureVotersIsMutable();
            voters_.add(value);
            onChanged();
         } else {
            votersBuilder_.addMessage(value);
         }
         return this;
      }
      public Builder addVoters(
              int index, Voters value) {
         if (votersBuilder_ == null) {
            if (value == null) {
               throw new NullPointerException();
            }
            ensureVotersIsMutable();
            // Inserts at index and shifts later elements right. The index may equal the current
            // size, which appends.
            voters_.add(index, value);
            onChanged();
         } else {
            votersBuilder_.addMessage(index, value);
         }
         return this;
      }
      public Builder addVoters(
              Voters.Builder builderForValue) {
         if (votersBuilder_ == null) {
            ensureVotersIsMutable();
            voters_.add(builderForValue.build());
            onChanged();
         } else {
            votersBuilder_.addMessage(builderForValue.build());
         }
         return this;
      }
      public Builder addVoters(
              int index, Voters.Builder builderForValue) {
         if (votersBuilder_ == null) {
            ensureVotersIsMutable();
            voters_.add(index, builderForValue.build());
            onChanged();
         } else {
            votersBuilder_.addMessage(index, builderForValue.build());
         }
         return this;
      }
      public Builder addAllVoters(
              Iterable<? extends Voters> values) {
         if (votersBuilder_ == null) {
            ensureVotersIsMutable();
            // Copies the list first if it is not owned, then appends all given messages in
            // iteration order.
            com.google.protobuf.AbstractMessageLite.Builder.addAll(
                    values, voters_);
            onChanged();
         } else {
            votersBuilder_.addAllMessages(values);
         }
         return this;
      }
      public Builder clearVoters() {
         if (votersBuilder_ == null) {
            // In the plain-list form, swaps in the shared empty list. In the field-builder form,
            // the field builder is emptied and kept.
            voters_ = java.util.Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000010);
            onChanged();
         } else {
            votersBuilder_.clear();
         }
         return this;
      }
      public Builder removeVoters(int index) {
         if (votersBuilder_ == null) {
            ensureVotersIsMutable();
            // Removes one element and shifts later ones left, copying the list first if it is not
            // owned.
            voters_.remove(index);
            onChanged();
         } else {
            votersBuilder_.remove(index);
         }
         return this;
      }
      public Voters.Builder getVotersBuilder(
              int index) {
         // Switches the field to the field-builder form permanently. The returned nested builder
         // edits the element in place, and the edits appear in the next buildPartial.
         return getVotersFieldBuilder().getBuilder(index);
      }
      @Override
      public VotersOrBuilder getVotersOrBuilder(
              int index) {
         if (votersBuilder_ == null) {
            return voters_.get(index);
         } else {
            return votersBuilder_.getMessageOrBuilder(index);
         }
      }
      @Override
      public List<? extends VotersOrBuilder>
      getVotersOrBuilderList() {
         if (votersBuilder_ != null) {
            return votersBuilder_.getMessageOrBuilderList();
         } else {
            return java.util.Collections.unmodifiableList(voters_);
         }
      }
      public Voters.Builder addVotersBuilder() {
         // Appends a default Voters and returns its builder, so a caller can fill the new element
         // after adding it.
         return getVotersFieldBuilder().addBuilder(
                 Voters.getDefaultInstance());
      }
      public Voters.Builder addVotersBuilder(
              int index) {
         return getVotersFieldBuilder().addBuilder(
                 index, Voters.getDefaultInstance());
      }
      public List<Voters.Builder>
         getVotersBuilderList() {
         return getVotersFieldBuilder().getBuilderList();
      }
      private com.google.protobuf.RepeatedFieldBuilderV3<
          Voters, Voters.Builder, VotersOrBuilder>
         getVotersFieldBuilder() {
         // Hands the current list and its ownership flag to RepeatedFieldBuilderV3, together with
         // the parent used for change notifications. voters_ is then set to null, so from here on
         // every voters read and write goes through the field builder.
         if (votersBuilder_ == null) {
            votersBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
                    Voters, Voters.Builder, VotersOrBuilder>(
                    voters_,
                    ((bitField0_ & 0x00000010) == 0x00000010),
                    getParentForChildren(),
                    isClean());
            voters_ = null;
         }
         return votersBuilder_;
      }

      private List<Integer> latestVoters_ = java.util.Collections.emptyList();
      /**
       * Copy-on-write for latestVoters, with the same rules as ensureCountIsMutable but on bit
       * 0x20.
       */
      private void ensureLatestVotersIsMutable() {
         if (!((bitField0_ & 0x00000020) == 0x00000020)) {
            latestVoters_ = new java.util.ArrayList<Integer>(latestVoters_);
            bitField0_ |= 0x00000020;
         }
      }
      /**
       * <code>repeated int32 latest_voters = 7;</code>
       */
      @Override
      public List<Integer>
         getLatestVotersList() {
         return java.util.Collections.unmodifiableList(latestVoters_);
      }
      /**
       * <code>repeated int32 latest_voters = 7;</code>
       */
      @Override
      public int getLatestVotersCount() {
         return latestVoters_.size();
      }
      /**
       * <code>repeated int32 latest_voters = 7;</code>
       */
      @Override
      public int getLatestVoters(int index) {
         return latestVoters_.get(index);
      }
      /**
       * <code>repeated int32 latest_voters = 7;</code>
       */
      public Builder setLatestVoters(
          int index, int value) {
         ensureLatestVotersIsMutable();
         latestVoters_.set(index, value);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 latest_voters = 7;</code>
       */
      public Builder addLatestVoters(int value) {
         ensureLatestVotersIsMutable();
         latestVoters_.add(value);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 latest_voters = 7;</code>
       */
      public Builder addAllLatestVoters(
              Iterable<? extends Integer> values) {
         ensureLatestVotersIsMutable();
         com.google.protobuf.AbstractMessageLite.Builder.addAll(
                 values, latestVoters_);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 latest_voters = 7;</code>
       */
      public Builder clearLatestVoters() {
         latestVoters_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000020);
         onChanged();
         return this;
      }

      private boolean ended_ ;
      @Override
      public boolean getEnded() {
         return ended_;
      }
      public Builder setEnded(boolean value) {

         ended_ = value;
         onChanged();
         return this;
      }

      public Builder clearEnded() {

         ended_ = false;
         onChanged();
         return this;
      }

      private List<Integer> votedOptions_ = java.util.Collections.emptyList();
      private void ensureVotedOptionsIsMutable() {
         // Copy-on-write for votedOptions, with the same rules as ensureCountIsMutable but on bit
         // 0x80.
         if (!((bitField0_ & 0x00000080) == 0x00000080)) {
            votedOptions_ = new java.util.ArrayList<Integer>(votedOptions_);
            bitField0_ |= 0x00000080;
         }
      }
      /**
       * <code>repeated int32 voted_options = 9;</code>
       */
      @Override
      public List<Integer>
         getVotedOptionsList() {
         return java.util.Collections.unmodifiableList(votedOptions_);
      }
      /**
       * <code>repeated int32 voted_options = 9;</code>
       */
      @Override
      public int getVotedOptionsCount() {
         return votedOptions_.size();
      }
      /**
       * <code>repeated int32 voted_options = 9;</code>
       */
      @Override
      public int getVotedOptions(int index) {
         return votedOptions_.get(index);
      }
      /**
       * <code>repeated int32 voted_options = 9;</code>
       */
      public Builder setVotedOptions(
          int index, int value) {
         ensureVotedOptionsIsMutable();
         votedOptions_.set(index, value);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 voted_options = 9;</code>
       */
      public Builder addVotedOptions(int value) {
         ensureVotedOptionsIsMutable();
         votedOptions_.add(value);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 voted_options = 9;</code>
       */
      public Builder addAllVotedOptions(
              Iterable<? extends Integer> values) {
         ensureVotedOptionsIsMutable();
         com.google.protobuf.AbstractMessageLite.Builder.addAll(
                 values, votedOptions_);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 voted_options = 9;</code>
       */
      public Builder clearVotedOptions() {
         votedOptions_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000080);
         onChanged();
         return this;
      }

      private boolean withVotedOptions_ ;
      /**
       * <code>bool with_voted_options = 10;</code>
       */
      @Override
      public boolean getWithVotedOptions() {
         return withVotedOptions_;
      }
      /**
       * <code>bool with_voted_options = 10;</code>
       */
      public Builder setWithVotedOptions(boolean value) {

         withVotedOptions_ = value;
         onChanged();
         return this;
      }
      /**
       * <code>bool with_voted_options = 10;</code>
       */
      public Builder clearWithVotedOptions() {

         withVotedOptions_ = false;
         onChanged();
         return this;
      }

      private int votersTotal_ ;
      /**
       * <code>int32 voters_total = 11;</code>
       */
      @Override
      public int getVotersTotal() {
         return votersTotal_;
      }
      /**
       * <code>int32 voters_total = 11;</code>
       */
      public Builder setVotersTotal(int value) {

         // Any int value is accepted. Zero is the default, so it is omitted from the encoded form
         // and does not overwrite during a merge.
         votersTotal_ = value;
         onChanged();
         return this;
      }
      /**
       * <code>int32 voters_total = 11;</code>
       */
      public Builder clearVotersTotal() {

         votersTotal_ = 0;
         onChanged();
         return this;
      }

      private List<Integer> expectedAnswers_ = java.util.Collections.emptyList();
      private void ensureExpectedAnswersIsMutable() {
         // Copy-on-write for expectedAnswers, with the same rules as ensureCountIsMutable but on
         // bit 0x400.
         if (!((bitField0_ & 0x00000400) == 0x00000400)) {
            expectedAnswers_ = new java.util.ArrayList<Integer>(expectedAnswers_);
            bitField0_ |= 0x00000400;
         }
      }
      /**
       * <code>repeated int32 expected_answers = 12;</code>
       */
      @Override
      public List<Integer>
         getExpectedAnswersList() {
         return java.util.Collections.unmodifiableList(expectedAnswers_);
      }
      /**
       * <code>repeated int32 expected_answers = 12;</code>
       */
      @Override
      public int getExpectedAnswersCount() {
         return expectedAnswers_.size();
      }
      /**
       * <code>repeated int32 expected_answers = 12;</code>
       */
      @Override
      public int getExpectedAnswers(int index) {
         return expectedAnswers_.get(index);
      }
      /**
       * <code>repeated int32 expected_answers = 12;</code>
       */
      public Builder setExpectedAnswers(
          int index, int value) {
         ensureExpectedAnswersIsMutable();
         expectedAnswers_.set(index, value);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 expected_answers = 12;</code>
       */
      public Builder addExpectedAnswers(int value) {
         ensureExpectedAnswersIsMutable();
         expectedAnswers_.add(value);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 expected_answers = 12;</code>
       */
      public Builder addAllExpectedAnswers(
              Iterable<? extends Integer> values) {
         ensureExpectedAnswersIsMutable();
         com.google.protobuf.AbstractMessageLite.Builder.addAll(
                 values, expectedAnswers_);
         onChanged();
         return this;
      }
      /**
       * <code>repeated int32 expected_answers = 12;</code>
       */
      public Builder clearExpectedAnswers() {
         expectedAnswers_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000400);
         onChanged();
         return this;
      }

      private com.google.protobuf.ByteString comment_ = com.google.protobuf.ByteString.EMPTY;
      /**
       * <code>bytes comment = 13;</code>
       */
      @Override
      public com.google.protobuf.ByteString getComment() {
         return comment_;
      }
      /**
       * <code>bytes comment = 13;</code>
       */
      public Builder setComment(com.google.protobuf.ByteString value) {
         // Null is rejected. Unlike setPollIdBytes, no UTF-8 check is made, so any bytes are
         // accepted.
         if (value == null) {
            throw new NullPointerException();
         }

         comment_ = value;
         onChanged();
         return this;
      }
      /**
       * <code>bytes comment = 13;</code>
       */
      public Builder clearComment() {

         // Resets to the default instance's value, which is ByteString.EMPTY. An empty comment is
         // not written to the output.
         comment_ = getDefaultInstance().getComment();
         onChanged();
         return this;
      }
      @Override
      public final Builder setUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
         // Uses the proto3 variant for storing unknown fields; the message's stream constructor
         // likewise collects them with parseUnknownFieldProto3.
         return super.setUnknownFieldsProto3(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
         return super.mergeUnknownFields(unknownFields);
      }


   }
}
